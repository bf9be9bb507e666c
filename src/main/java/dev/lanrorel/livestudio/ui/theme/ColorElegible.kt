package dev.lanrorel.livestudio.ui.theme

/**
 * Un color elegible: su tinta y el nombre con el que se reconoce.
 *
 * @property argb la tinta.
 * @property nombre el nombre con el que se reconoce.
 */
data class ColorElegible(
    val argb: Int,
    val nombre: Int,
)
