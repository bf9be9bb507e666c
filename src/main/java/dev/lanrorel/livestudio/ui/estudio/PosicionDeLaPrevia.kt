package dev.lanrorel.livestudio.ui.estudio

object PosicionDeLaPrevia {

    /* Margen antes del final del archivo al acotar la posición en [recortarAlArchivo]. */
    internal const val MARGEN_FINAL_MS = 100L

    /**
     * El pedido de la previa para [estado] sobre los [tramos] y la caja [anchoDeLaCajaPx] × [altoDeLaCajaPx].
     *
     * En marcha, el instante muestreado sale de [arranqueEnMarcha]; si no, es la cabeza de [estado].
     * Sólo cuentan los tramos con largo mayor que cero. Si no hay tramo para el instante, el pedido va sin ruta
     * (`null`) y pausado.
     *
     * Pura.
     */
    fun de(
        estado: EstadoDeLaRepeticion,
        tramos: List<TramoDeLaPrevia>,
        anchoDeLaCajaPx: Int,
        altoDeLaCajaPx: Int,
        arranqueMs: Long = estado.cabezaMs,
        arrastrando: Boolean = false,
        salto: Int = 0,
    ): PedidoDeLaPrevia {
        /* La caja nunca mide menos de un píxel. */
        val ancho = anchoDeLaCajaPx.coerceAtLeast(1)
        val alto = altoDeLaCajaPx.coerceAtLeast(1)
        val enMarcha = estado.reproduciendo && !arrastrando
        // Only while playing and not dragging is the sampled instant moved by arranqueEnMarcha; a
        // drag always samples the head itself.
        val instanteMs = if (enMarcha) arranqueEnMarcha(estado, tramos, arranqueMs) else estado.cabezaMs
        // Zero-length or reversed tramos are dropped, so an instant on their boundary never maps
        // to an empty tramo.
        val abiertos = tramos.filter { it.hastaMs > it.desdeMs }
        val tramo = tramoDeLaCabeza(instanteMs, abiertos)
            ?: return PedidoDeLaPrevia(
                null, 0L, 0L, true, ancho, alto,
                arrastrando = arrastrando, vuelta = estado.vuelta, salto = salto,
            )
        val desde = tramo.desdeMs
        val hasta = tramo.hastaMs
        // An instant past every tramo falls to the last one, so it is clamped to that tramo's end.
        val posicion = instanteMs.coerceIn(desde, hasta)
        /* El fin del fragmento, y el mismo acotado al tramo para ubicarlo en el archivo. */
        val finSinRecortar = maxOf(estado.fragmento.inicioMs, estado.fragmento.finMs)
        // Clamped so the file end stays inside this tramo's span of the file.
        val finDelFragmento = finSinRecortar.coerceIn(desde, hasta)
        // Example: desde 10_000, enElArchivoMs 4_000 and posicion 12_500 give 6_500 in the file.
        val posicionEnElArchivo = tramo.enElArchivoMs + (posicion - desde)
        val finEnElArchivo = tramo.enElArchivoMs + (finDelFragmento - desde)
        /* Sólo en marcha la previa no se pausa. */
        val pausar = !enMarcha
        // finMs is raised to the position when the fragment ends before it. terminaElFragmento
        // uses the unclamped end, so it is false when the fragment runs past this tramo.
        return PedidoDeLaPrevia(
            ruta = tramo.ruta,
            posicionMs = posicionEnElArchivo,
            finMs = finEnElArchivo.coerceAtLeast(posicionEnElArchivo),
            pausar = pausar,
            anchoDeLaCajaPx = ancho,
            altoDeLaCajaPx = alto,
            /* [terminaElFragmento]: el fin del fragmento cae dentro de este tramo. */
            terminaElFragmento = finSinRecortar <= tramo.hastaMs,
            arrastrando = arrastrando,
            tramo = tramo,
            vuelta = estado.vuelta,
            salto = salto,
        )
    }

    /**
     * La cabeza que corresponde a [instanteEnElArchivoMs] dentro de [tramo], acotada al tramo.
     * Pura.
     */
    fun cabezaDelInstante(instanteEnElArchivoMs: Long, tramo: TramoDeLaPrevia): Long {
        val cabeza = tramo.desdeMs + (instanteEnElArchivoMs - tramo.enElArchivoMs)
        // This is the inverse of the mapping in de. maxOf keeps coerceIn from throwing on a
        // reversed tramo.
        return cabeza.coerceIn(tramo.desdeMs, maxOf(tramo.desdeMs, tramo.hastaMs))
    }

    /**
     * El instante de arranque del muestreo en marcha: [arranqueMs], nunca antes del inicio del tramo al que
     * pertenece la cabeza de [estado]. Sin tramo, [arranqueMs] pasa tal cual. Pura.
     */
    fun arranqueEnMarcha(estado: EstadoDeLaRepeticion, tramos: List<TramoDeLaPrevia>, arranqueMs: Long): Long {
        /* El mismo mapeo de la cabeza a un tramo que usa [de]. */
        val abiertos = tramos.filter { it.hastaMs > it.desdeMs }
        val deLaCabeza = tramoDeLaCabeza(estado.cabezaMs, abiertos) ?: return arranqueMs
        // The start is raised to the head's tramo start and is never lowered.
        return maxOf(arranqueMs, deLaCabeza.desdeMs)
    }

    /**
     * Acota el pedido a la duración del archivo abierto: la posición queda al menos [MARGEN_FINAL_MS] antes del
     * final y el fin, entre la posición y la duración. [duracionDelArchivoMs] ≤ 0 deja el pedido intacto. Pura.
     */
    fun recortarAlArchivo(pedido: PedidoDeLaPrevia, duracionDelArchivoMs: Long): PedidoDeLaPrevia {
        if (duracionDelArchivoMs <= 0L) return pedido
        // Example: a duration of 5_000 gives a limit of 4_900, and a duration of 60 gives 0.
        val limite = (duracionDelArchivoMs - MARGEN_FINAL_MS).coerceAtLeast(0L)
        val posicion = pedido.posicionMs.coerceIn(0L, limite)
        val fin = pedido.finMs.coerceIn(posicion, maxOf(posicion, duracionDelArchivoMs))
        // When nothing changes, the same instance is returned with no copy.
        return if (posicion == pedido.posicionMs && fin == pedido.finMs) {
            pedido
        } else {
            pedido.copy(posicionMs = posicion, finMs = fin)
        }
    }

    /**
     * El tramo de la cabeza: el primero que termina después de [cabezaMs] (`hastaMs` exclusivo); si ninguno, el
     * último. `null` sólo sin tramos. Pura.
     */
    private fun tramoDeLaCabeza(cabezaMs: Long, tramos: List<TramoDeLaPrevia>): TramoDeLaPrevia? {
        if (tramos.isEmpty()) return null
        // hastaMs is exclusive: with tramos 0..5_000 and 5_000..9_000, a head at 5_000 picks the
        // second. Tramos are searched in list order.
        return tramos.firstOrNull { cabezaMs < it.hastaMs } ?: tramos.last()
    }
}
