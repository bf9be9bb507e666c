package dev.lanrorel.livestudio.ui

/** Dónde dejó el operador una imagen suelta en el escenario. */
data class ImagenColocada(
    val nombre: String,
    val izquierda: Float,
    val arriba: Float,
    val ancho: Float,
    val alto: Float,
)
