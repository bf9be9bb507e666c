package dev.lanrorel.livestudio.ui

/**
 * Cómo se dispone una imagen dentro de una zona: el tamaño del recorte, su desplazamiento y
 * el tamaño con que se dibuja.
 */
data class ImagenDispuesta(
    val ancho: Int,
    val alto: Int,
    val x: Int,
    val y: Int,
    val anchoDibujo: Int,
    val altoDibujo: Int,
)
