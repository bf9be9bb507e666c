package dev.lanrorel.livestudio.ui.preparacion

/**
 * nombre is shown, while nombreAccesible is what gets read aloud.
 */
data class OpcionDeLiga(
    val id: String,
    val nombre: String,
    val colorBase: Int,
    /** El nombre tal como se lee y se avisa. */
    val nombreAccesible: String,
)
