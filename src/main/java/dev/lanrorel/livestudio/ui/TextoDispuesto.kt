package dev.lanrorel.livestudio.ui

/** La caja de un texto ya dispuesto, con la posición y el tamaño del texto dentro. */
data class TextoDispuesto(
    val ancho: Int,
    val alto: Int,
    val x: Int,
    val y: Int,
    val anchoTexto: Int,
    val altoTexto: Int,
)
