package dev.lanrorel.livestudio.core

/**
 * Traduce el tope de calidad a texto y de vuelta.
 *
 * El nombre del valor es la representación en texto.
 */
object CalidadDeVideoCodec {
    /** Devuelve el nombre del tope. */
    fun encode(calidad: CalidadDeVideo): String = calidad.name

    /** Recupera el tope por su nombre o vuelve al predeterminado si el texto es ajeno. */
    fun decode(texto: String?): CalidadDeVideo =
        CalidadDeVideo.entries.firstOrNull { it.name == texto } ?: CalidadDeVideo.POR_DEFECTO
}
