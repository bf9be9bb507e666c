package dev.lanrorel.livestudio.core

/**
 * Un destino de la transmisión: una plataforma con su clave, una dirección puesta a mano, o
 * solo grabar.
 */
data class Destino(
    val plataforma: Plataforma?,
    val clave: String,
    val tipo: TipoDestino = TipoDestino.EMITIR,
    val aMano: StreamEndpoint? = null,
    val enlace: String? = null,
    val idDeLaEmision: String? = null,
) {
    val esGrabacion: Boolean get() = tipo == TipoDestino.GRABAR

    val esAMano: Boolean get() = tipo == TipoDestino.A_MANO

    /** A dónde mandar el stream; null si solo se graba o si falta la dirección. */
    fun endpoint(): StreamEndpoint? = when (tipo) {
        TipoDestino.GRABAR -> null
        // A blank URL counts as missing, so there is no endpoint.
        TipoDestino.A_MANO -> aMano?.takeIf { !it.url.isBlank() }
        // Null when no platform is set.
        TipoDestino.EMITIR -> plataforma?.componer(clave)
    }

    companion object {
        /**
         * Recording needs no platform or key; endpoint() returns null for it.
         */
        val GRABAR = Destino(null, "", TipoDestino.GRABAR)
    }
}
