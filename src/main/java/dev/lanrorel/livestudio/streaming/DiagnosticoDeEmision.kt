package dev.lanrorel.livestudio.streaming

/** Clasifica por qué se cortó una emisión a partir del motivo del fallo. */
object DiagnosticoDeEmision {

    // -- Publicación terminada -----------------------------------
    //
    // Se exige una de estas marcas junto con una del cierre del TLS
    // en el mismo motivo.
    private val MARCAS_DE_PUBLICACION_TERMINADA = listOf(
        "close_notify",
        "configure stream",
    )

    /**
     * "close_notify" is in both lists, so that marker alone is enough to label the publication as
     * ended.
     */
    private val MARCAS_DEL_CIERRE_DEL_TLS = listOf(
        "close_notify", "ssl", "protocol error", "handshake",
    )

    // -- El servidor que no contestó -----------------------------
    private val MARCAS_DE_CONEXION_RECHAZADA = listOf(
        "econnrefused", "connection refused", "connectexception",
        "failed to connect", "unresolved", "unknownhost",
        "no route to host", "ehostunreach", "network is unreachable",
        // la dirección de la publicación ni siquiera se pudo leer
        "malformed",
    )

    /**
     * El rótulo del fallo.
     *
     * @param motivo el texto del fallo, si lo hubo
     * @param estuvoAlAire si llegó a estar al aire
     * @param cuadrosEnviados los cuadros que alcanzó a enviar
     */
    fun clasificar(
        motivo: String?,
        estuvoAlAire: Boolean,
        cuadrosEnviados: Long,
    ): FalloDeEmision {
        // si llegó a estar al aire o envió algún cuadro, es una caída
        if (estuvoAlAire || cuadrosEnviados > 0L) return FalloDeEmision.EMISION_CAIDA

        // Lowercased once so the markers, all written in lowercase, match whatever the case of the
        // reason.
        val texto = motivo.orEmpty().lowercase()
        // A null, empty or blank reason has nothing to match, so it counts as a drop.
        if (texto.isBlank()) return FalloDeEmision.EMISION_CAIDA

        val despidioEnRtmp = MARCAS_DE_PUBLICACION_TERMINADA.any { it in texto }
        val cerroElTls = despidioEnRtmp && MARCAS_DEL_CIERRE_DEL_TLS.any { it in texto }
        if (cerroElTls) return FalloDeEmision.PUBLICACION_TERMINADA

        // Checked after the ended-publication case, so a reason matching both gets labelled as
        // ended.
        val rechazo = MARCAS_DE_CONEXION_RECHAZADA.any { it in texto }
        if (rechazo) return FalloDeEmision.CONEXION_RECHAZADA

        return FalloDeEmision.EMISION_CAIDA
    }
}
