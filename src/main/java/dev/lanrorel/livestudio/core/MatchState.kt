package dev.lanrorel.livestudio.core

/**
 * Estado del partido que controla el scoreboard.
 *
 * El reloj se guarda como "tiempo jugado hasta ahora" + "instante en que
 * arrancó" (o null si está detenido), así el tiempo corrido no depende de
 * tener la app abierta.
 */
data class MatchState(
    val deporte: Deporte = Deporte.porDefecto,
    val equipo1: String = "Local",
    val equipo2: String = "Visitante",
    val marcador1: Int = 0,
    val marcador2: Int = 0,
    val periodo: Int = 0,
    val relojCorriendo: Boolean = false,
    /** Milisegundos acumulados hasta la última pausa/ajuste. */
    val relojJugadoMs: Long = 0L,
    /** Instante en que arrancó el tramo actual; null si está detenido. */
    val relojArrancadoEnMs: Long? = null,
) {
    fun marcador(lado: Lado): Int = when (lado) {
        Lado.UNO -> marcador1
        Lado.DOS -> marcador2
    }

    fun sumar(lado: Lado, cuanto: Int = 1): MatchState {
        // A negative [cuanto] subtracts, but the score never drops below 0.
        val nuevo = (marcador(lado) + cuanto).coerceAtLeast(0)
        return when (lado) {
            Lado.UNO -> copy(marcador1 = nuevo)
            Lado.DOS -> copy(marcador2 = nuevo)
        }
    }

    /** Arranca el reloj; si ya corría, no cambia el tramo (no se pierden segundos). */
    fun arrancarReloj(ahoraMs: Long): MatchState =
        if (relojCorriendo) this else copy(relojCorriendo = true, relojArrancadoEnMs = ahoraMs)

    /** Pausa el reloj guardando lo acumulado hasta ahora. */
    fun pausarReloj(ahoraMs: Long): MatchState {
        // A stopped clock is left untouched, so pausing twice never adds time twice.
        if (!relojCorriendo) return this
        return copy(
            relojCorriendo = false,
            relojJugadoMs = relojJugadoMs + tramoActual(ahoraMs),
            relojArrancadoEnMs = null,
        )
    }

    /** Ajusta el tiempo jugado (corrección manual del minuto). */
    fun ajustarReloj(minutos: Int, ahoraMs: Long): MatchState {
        val nuevo = minutos.coerceAtLeast(0) * 60_000L
        // If the clock is running, the segment restarts at [ahoraMs] so the new value is not added
        // to time from before the adjustment.
        return copy(relojJugadoMs = nuevo, relojArrancadoEnMs = if (relojCorriendo) ahoraMs else relojArrancadoEnMs)
    }

    /** Ajusta el tiempo jugado con precisión de segundos (mm:ss). */
    fun ajustarReloj(minutos: Int, segundos: Int, ahoraMs: Long): MatchState {
        // Negative minutes become 0 and seconds are clamped to 0..59. E.g. (12, 75) gives 720 000
        // + 59 000 = 779 000 ms.
        val nuevo = minutos.coerceAtLeast(0) * 60_000L + segundos.coerceIn(0, 59) * 1_000L
        return copy(relojJugadoMs = nuevo, relojArrancadoEnMs = if (relojCorriendo) ahoraMs else relojArrancadoEnMs)
    }

    fun transcurridoMs(ahoraMs: Long): Long = relojJugadoMs + tramoActual(ahoraMs)

    /** Minuto actual del reloj (la variable {minuto}). */
    fun minuto(ahoraMs: Long): Int = (transcurridoMs(ahoraMs) / 60_000L).toInt()

    fun relojTexto(ahoraMs: Long): String {
        val total = transcurridoMs(ahoraMs) / 1000L
        // Minutes do not wrap at 60: 779 s gives "12:59" and 5 707 s gives "95:07".
        return "%d:%02d".format(total / 60, total % 60)
    }

    /**
     * Si el tramo actual arrancó hace más de [TOLERANCIA_MS], detiene el
     * reloj sin sumar ese tramo.
     */
    fun restaurar(ahoraMs: Long): MatchState {
        val arrancado = relojArrancadoEnMs ?: return this
        // Played time is kept as it is. Within the tolerance the clock keeps running and the whole
        // gap counts as played.
        return if (ahoraMs - arrancado > TOLERANCIA_MS) copy(relojCorriendo = false, relojArrancadoEnMs = null) else this
    }

    fun siguientePeriodo(ahoraMs: Long): MatchState = irAlPeriodo(deporte.siguienteA(periodo), ahoraMs)

    fun periodoAnterior(ahoraMs: Long): MatchState = irAlPeriodo(deporte.anteriorA(periodo), ahoraMs)

    /** Va a [indice] del deporte, pausando el reloj y guardando lo acumulado. */
    fun irAlPeriodo(indice: Int, ahoraMs: Long): MatchState =
        pausarReloj(ahoraMs).copy(periodo = indice.coerceIn(0, deporte.ultimoIndice))

    /** Valor actual de cada variable disponible en los mensajes. */
    fun variables(ahoraMs: Long): Map<String, String> = mapOf(
        "local" to equipo1,
        "visitante" to equipo2,
        "marcador_local" to marcador1.toString(),
        "marcador_visitante" to marcador2.toString(),
        "minuto" to minuto(ahoraMs).toString(),
        "reloj" to relojTexto(ahoraMs),
        "periodo" to etiquetaPeriodo(),
    )

    private fun tramoActual(ahoraMs: Long): Long {
        val desde = relojArrancadoEnMs ?: return 0L
        // A clock that goes backwards counts as 0, never as negative time.
        return (ahoraMs - desde).coerceAtLeast(0L)
    }

    /** Etiqueta del período actual según el deporte. */
    fun etiquetaPeriodo(): String = deporte.periodos[periodo.coerceIn(0, deporte.periodos.lastIndex)]

    companion object {
        /** Tolerancia para reanudar tras un cierre de la app con el reloj corriendo. */
        const val TOLERANCIA_MS: Long = 3 * 60 * 60 * 1000L

        /** Variables que los mensajes pueden usar. */
        val VARIABLES = setOf(
            "local", "visitante",
            "marcador_local", "marcador_visitante",
            "minuto", "reloj", "periodo",
        )
    }
}
