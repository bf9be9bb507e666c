package dev.lanrorel.livestudio.core

/**
 * Serialización de la [Orientacion] como **String opaco**. Por **nombre**, no por ordinal.
 * Si el texto guardado no coincide con ningún nombre, da [Orientacion.POR_DEFECTO] — nunca
 * explota.
 */
object OrientacionCodec {
    fun encode(orientacion: Orientacion): String = orientacion.name

    /**
     * The name match is case-sensitive: "horizontal" falls back to POR_DEFECTO.
     */
    fun decode(texto: String): Orientacion =
        Orientacion.entries.firstOrNull { it.name == texto } ?: Orientacion.POR_DEFECTO
}
