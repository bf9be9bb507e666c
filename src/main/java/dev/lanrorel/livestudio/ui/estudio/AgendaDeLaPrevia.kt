package dev.lanrorel.livestudio.ui.estudio

/**
 * Las decisiones de la previa: si sirve el decodificador, qué búsqueda
 * pide un pedido, qué hacer cuando llega un pedido nuevo y qué hacer
 * al terminar el archivo.
 */
internal object AgendaDeLaPrevia {

    /**
     * Reusable only when all three hold; any change of file or box, or closed input, means a new
     * decoder.
     */
    fun sirveElDecodificador(
        mismoArchivo: Boolean,
        mismaCaja: Boolean,
        entradaCerrada: Boolean,
    ): Boolean = mismoArchivo && mismaCaja && !entradaCerrada

    /**
     * El decodificador se da por atascado si, tras vaciarlo, no ha dado
     * ninguna salida en [ESPERA_TRAS_EL_VACIADO_MS].
     */
    fun seAtascoTrasElVaciado(
        seVacio: Boolean,
        huboSalida: Boolean,
        msDesdeElVaciado: Long,
    ): Boolean = seVacio && !huboSalida && msDesdeElVaciado >= ESPERA_TRAS_EL_VACIADO_MS

    /**
     * Dragging seeks to the key frame; any other request seeks the exact position.
     */
    fun busqueda(pedido: PedidoDeLaPrevia): BusquedaDeLaPrevia =
        if (pedido.arrastrando) BusquedaDeLaPrevia.CUADRO_CLAVE else BusquedaDeLaPrevia.EXACTA

    /**
     * Un pedido que sólo pausa el anterior lo corta; uno que sólo empieza
     * a arrastrar no cambia nada; cualquier otro pide buscar.
     */
    fun respuesta(anterior: PedidoDeLaPrevia?, nuevo: PedidoDeLaPrevia): RespuestaAlPedido = when {
        // With no earlier request there is nothing to compare, so it always seeks.
        anterior == null -> RespuestaAlPedido.BUSCAR
        // Checked before the drag case, so a request that only adds a pause cuts the current one.
        soloSePauso(anterior, nuevo) -> RespuestaAlPedido.CORTAR
        // Only starting to drag, with everything else equal, keeps the current seek; if the
        // position also changed it falls through to BUSCAR.
        !anterior.arrastrando && nuevo.arrastrando &&
            anterior == nuevo.copy(arrastrando = false) -> RespuestaAlPedido.NADA
        else -> RespuestaAlPedido.BUSCAR
    }

    /**
     * Se abandona el pedido en curso salvo que ambos pedidos sean arrastres
     * y el de curso aún no haya mostrado nada.
     */
    fun abandonar(enCurso: PedidoDeLaPrevia, vigente: PedidoDeLaPrevia?, yaSeMostro: Boolean): Boolean =
        vigente == null || !(enCurso.arrastrando && vigente.arrastrando) || yaSeMostro

    /**
     * Branch order matters: the first two settle every case where nothing was shown yet.
     */
    fun alTerminarElArchivo(pedido: PedidoDeLaPrevia, seMostro: Boolean): FinDelArchivo = when {
        // Nothing shown, no pause, and the segment ends: it loops instead of warning.
        !seMostro && !pedido.pausar && pedido.terminaElFragmento -> FinDelArchivo.DAR_LA_VUELTA
        !seMostro -> FinDelArchivo.AVISAR_QUE_NO_HAY_IMAGEN
        // With an image shown, the same loop applies when the segment ends unpaused.
        pedido.terminaElFragmento && !pedido.pausar -> FinDelArchivo.DAR_LA_VUELTA
        // Paused requests reach NADA; unpaused ones that don't end the segment close the stretch.
        !pedido.pausar -> FinDelArchivo.TERMINAR_EL_TRAMO
        else -> FinDelArchivo.NADA
    }

    /** Si lo que llega pertenece al pedido vigente. */
    fun esDelPedidoVigente(origen: PedidoDeLaPrevia, vigente: PedidoDeLaPrevia): Boolean =
        origen == vigente

    /** Si, con imagen ya mostrada y sin pausa, el instante pasó del fin del pedido. */
    fun pasoElFin(pedido: PedidoDeLaPrevia, instanteMs: Long, seMostro: Boolean): Boolean =
        !pedido.pausar && seMostro && instanteMs > pedido.finMs

    /** Desde cuándo se verá la imagen: el cuadro clave, o la posición menos la tolerancia. */
    fun visibleDesdeMs(pedido: PedidoDeLaPrevia, busqueda: BusquedaDeLaPrevia, cuadroClaveMs: Long): Long =
        if (busqueda == BusquedaDeLaPrevia.CUADRO_CLAVE && cuadroClaveMs >= 0) cuadroClaveMs
        else (pedido.posicionMs - TOLERANCIA_DE_BUSQUEDA_MS).coerceAtLeast(0L)

    /** Si el cuadro clave buscado es el que ya está a la vista. */
    fun yaEstaALaVista(busqueda: BusquedaDeLaPrevia, cuadroClaveUs: Long, aLaVistaUs: Long?): Boolean =
        busqueda == BusquedaDeLaPrevia.CUADRO_CLAVE && cuadroClaveUs >= 0 &&
            aLaVistaUs != null && cuadroClaveUs == aLaVistaUs

    /** Si el pedido actual sólo difiere del anterior en que pausa. */
    private fun soloSePauso(anterior: PedidoDeLaPrevia, actual: PedidoDeLaPrevia): Boolean =
        !anterior.pausar && actual.pausar && anterior == actual.copy(pausar = false)

    /** Margen hacia atrás al buscar la posición pedida. */
    const val TOLERANCIA_DE_BUSQUEDA_MS = 100L

    /** Cuánto se espera una salida del decodificador tras vaciarlo. */
    const val ESPERA_TRAS_EL_VACIADO_MS = 500L
}
