package dev.lanrorel.livestudio.core

/**
 * Uno de los dos lados del marcador del partido, con su número.
 */
@Suppress("MagicNumber")
enum class Lado(val indice: Int) {
    /**
     * indice starts at 1, while ordinal starts at 0.
     */
    UNO(1), DOS(2)
}
