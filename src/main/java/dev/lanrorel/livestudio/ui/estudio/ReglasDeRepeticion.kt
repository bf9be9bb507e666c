package dev.lanrorel.livestudio.ui.estudio

/**
 * Las reglas del fragmento de repetición: acotar, mover el fragmento entero, mover un borde, desplazar y los
 * atajos "últimos X" y "alrededor de un gol". Todo en ms del buffer. Pura.
 */
object ReglasDeRepeticion {

    /**
     * Largo mínimo de un fragmento.
     */
    const val LARGO_MINIMO_MS = 1_000L

    /**
     * [fragmento] acotado a [largoDelBufferMs], ordenado y con al menos [LARGO_MINIMO_MS] de largo. Un buffer
     * no mayor que el mínimo da el buffer entero. Pura.
     */
    fun acotar(fragmento: Fragmento, largoDelBufferMs: Long): Fragmento {
        // An empty or negative buffer is the only case that gives an empty fragment.
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        // The whole buffer is returned here even though it is shorter than LARGO_MINIMO_MS.
        if (largoDelBufferMs <= LARGO_MINIMO_MS) return Fragmento(0L, largoDelBufferMs)
        // The edges may arrive reversed; the order is restored before clamping.
        val desde = minOf(fragmento.inicioMs, fragmento.finMs).coerceIn(0L, largoDelBufferMs)
        val hasta = maxOf(fragmento.inicioMs, fragmento.finMs).coerceIn(0L, largoDelBufferMs)
        if (hasta - desde >= LARGO_MINIMO_MS) return Fragmento(desde, hasta)
        /* Demasiado corto: se estira hacia adelante o, si no cabe, se pega al final del buffer. */
        val finEstirado = desde + LARGO_MINIMO_MS
        if (finEstirado <= largoDelBufferMs) return Fragmento(desde, finEstirado)
        // Example: buffer 10_000 and desde 9_500 give 9_000..10_000.
        return Fragmento(largoDelBufferMs - LARGO_MINIMO_MS, largoDelBufferMs)
    }

    /**
     * Corre [fragmento] entero [corrimientoMs] manteniendo su largo, acotado a [tramo]. Si el fragmento no cabe
     * en el tramo, se achica al tramo. Sin tramo, el buffer entero. Pura.
     */
    fun mover(
        fragmento: Fragmento,
        corrimientoMs: Long,
        largoDelBufferMs: Long,
        tramo: LongRange = 0L..largoDelBufferMs,
    ): Fragmento {
        val base = acotar(fragmento, largoDelBufferMs)
        val dentro = tramoDentroDe(tramo, largoDelBufferMs)
        // A tramo shorter than the fragment shrinks it to the tramo's span.
        val largo = minOf(base.largoMs, dentro.last - dentro.first)
        if (largo <= 0L) return Fragmento(dentro.first, dentro.first)
        // The upper bound never falls below dentro.first because largo fits the span. Example:
        // dentro 0..10_000, fragment 8_000..11_000 and a shift of 1_000 give 7_000..10_000.
        val inicio = (base.inicioMs + corrimientoMs).coerceIn(dentro.first, dentro.last - largo)
        return Fragmento(inicio, inicio + largo)
    }

    /**
     * Mueve el borde [asa] de [fragmento] a [nuevoBordeMs], anclado en el otro, con la guarda del largo mínimo
     * [LARGO_MINIMO_MS] y acotado a [tramo]. Sin tramo, el buffer entero. Pura.
     */
    internal fun moverAsa(
        fragmento: Fragmento,
        asa: Asa,
        nuevoBordeMs: Long,
        largoDelBufferMs: Long,
        tramo: LongRange = 0L..largoDelBufferMs,
    ): Fragmento {
        if (largoDelBufferMs <= 0L) return acotar(fragmento, largoDelBufferMs)
        val dentro = tramoDentroDe(tramo, largoDelBufferMs)
        /* Primero el fragmento, llevado adentro del tramo. */
        val base = mover(fragmento, 0L, largoDelBufferMs, dentro)
        if (base.largoMs <= 0L) return base
        return when (asa) {
            Asa.INICIO -> {
                // If the minimum no longer fits before fin, the start is pinned to the tramo
                // start. This avoids a coerceIn with min above max, and the result may be shorter
                // than the minimum.
                val tope = base.finMs - LARGO_MINIMO_MS
                Fragmento(if (tope <= dentro.first) dentro.first else nuevoBordeMs.coerceIn(dentro.first, tope), base.finMs)
            }
            Asa.FIN -> {
                val piso = base.inicioMs + LARGO_MINIMO_MS
                // The same guard for the end. Example: inicio 8_500 in dentro 0..9_000 pins fin at
                // 9_000.
                Fragmento(base.inicioMs, if (piso >= dentro.last) dentro.last else nuevoBordeMs.coerceIn(piso, dentro.last))
            }
        }
    }

    /**
     * Desplaza [fragmento] en sentido contrario a [corrimientoMs] sin imponer el largo mínimo, acotado a [tramo];
     * si no cabe, se achica al tramo. Pura.
     */
    fun desplazar(fragmento: Fragmento, corrimientoMs: Long, largoDelBufferMs: Long, tramo: LongRange = 0L..largoDelBufferMs): Fragmento {
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        val dentro = tramoDentroDe(tramo, largoDelBufferMs)
        // The shift is subtracted, so a positive corrimientoMs moves the fragment earlier.
        val desde = minOf(fragmento.inicioMs, fragmento.finMs) - corrimientoMs
        val hasta = maxOf(fragmento.inicioMs, fragmento.finMs) - corrimientoMs
        // Unlike mover, no LARGO_MINIMO_MS is imposed; only the tramo's span limits the length.
        val largo = minOf(hasta - desde, dentro.last - dentro.first)
        if (largo <= 0L) return Fragmento(dentro.first, dentro.first)
        val inicio = desde.coerceIn(dentro.first, dentro.last - largo)
        return Fragmento(inicio, inicio + largo)
    }

    /** [tramo] ordenado (`first ≤ last`) y acotado a `[0, largoDelBufferMs]`. Pura. */
    private fun tramoDentroDe(tramo: LongRange, largoDelBufferMs: Long): LongRange {
        if (largoDelBufferMs <= 0L) return LongRange(0L, 0L)
        val desde = minOf(tramo.first, tramo.last).coerceIn(0L, largoDelBufferMs)
        val hasta = maxOf(tramo.first, tramo.last).coerceIn(0L, largoDelBufferMs)
        return LongRange(desde, hasta)
    }

    /** "Últimos N segundos": los últimos [segundos] del [largoDelBufferMs], sin bajar de cero. */
    fun ultimos(segundos: Int, largoDelBufferMs: Long): Fragmento {
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        // A point at the end is stretched back by acotar. Example: buffer 20_000 gives
        // 19_000..20_000.
        if (segundos <= 0) return acotar(Fragmento(largoDelBufferMs, largoDelBufferMs), largoDelBufferMs)
        // Multiplying by 1000L keeps the product in Long, so large second counts do not overflow
        // Int.
        val desde = (largoDelBufferMs - segundos * 1000L).coerceAtLeast(0L)
        return acotar(Fragmento(desde, largoDelBufferMs), largoDelBufferMs)
    }

    /** "Alrededor de un gol": [antesMs] antes de [golMs] y [despuesMs] después, acotado al buffer. Pura. */
    fun alrededorDeUnGol(golMs: Long, largoDelBufferMs: Long, antesMs: Long = 5_000L, despuesMs: Long = 3_000L): Fragmento {
        if (largoDelBufferMs <= 0L) return Fragmento(0L, 0L)
        val gol = golMs.coerceIn(0L, largoDelBufferMs)
        // Window edges outside the buffer are cut by acotar. Example: a goal at 2_000 gives
        // -3_000..5_000, which becomes 0..5_000.
        return acotar(Fragmento(gol - antesMs, gol + despuesMs), largoDelBufferMs)
    }
}
