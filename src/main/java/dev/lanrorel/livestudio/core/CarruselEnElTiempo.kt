package dev.lanrorel.livestudio.core

/**
 * El timeline del carrusel de la lower third.
 *
 * Función pura: no sabe de píxeles ni de coroutines. Entra el tiempo transcurrido y sale QUÉ
 * elemento está "al frente", cuál viene después y con cuánto de avance.
 */
object CarruselEnElTiempo {

    /**
     * La foto del carrusel en [msTranscurridos] desde que arrancó.
     *
     *  - [cantidad]: cuántos elementos hay. `<= 1` es carrusel quieto.
     *  - [intervaloMs]: cada cuánto rota uno al siguiente (como mínimo 1 ms).
     *  - [transicionMs]: cuánto DESLIZA el cambio, recortado a `[0, intervaloMs]`. El resto del
     *    intervalo el elemento del frente se queda quieto.
     *  - [msTranscurridos]: el reloj del carrusel. Negativos clampean a 0.
     */
    fun paso(
        cantidad: Int,
        intervaloMs: Long,
        transicionMs: Long,
        msTranscurridos: Long,
    ): PasoDelCarrusel {
        if (cantidad <= 0) return PasoDelCarrusel(0, 0, 0f)
        if (cantidad == 1) return PasoDelCarrusel(0, 0, 0f)

        // Clamped to 1 so the division and modulo below never divide by zero.
        val intervalo = intervaloMs.coerceAtLeast(1L)
        val transicion = transicionMs.coerceIn(0L, intervalo)
        val reloj = msTranscurridos.coerceAtLeast(0L)

        // With 3 items, interval 1000 and clock 4500: desde 1, hasta 2, 500 ms into the interval.
        val desde = ((reloj / intervalo) % cantidad).toInt()
        val hasta = (desde + 1) % cantidad
        val dentroDelIntervalo = reloj % intervalo
        // With transition 300 the slide starts at 700; at 850 the progress is 150/300 = 0.5.
        val desdeQueDesliza = intervalo - transicion

        val avance = when {
            // Sin deslizamiento declarado (o el reloj aún no toca el roce): el frente es quieto.
            transicion == 0L || dentroDelIntervalo < desdeQueDesliza -> 0f
            else -> ((dentroDelIntervalo - desdeQueDesliza).toFloat() / transicion).coerceIn(0f, 1f)
        }

        return PasoDelCarrusel(
            desde,
            hasta,
            avance,
        )
    }

    /**
     * Curva de avance suave (smoothstep). Clampea la entrada a `[0, 1]` y la acomoda
     * `t * t * (3 - 2t)`, de modo que el cambio de ritmo tras el reposo sea continuo y no una
     * arrancada dura.
     */
    fun suave(progreso: Float): Float {
        val t = progreso.coerceIn(0f, 1f)
        // Gives 0 at 0, 0.5 at 0.5 and 1 at 1, with zero slope at both ends.
        return t * t * (3f - 2f * t)
    }
}
