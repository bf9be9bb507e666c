package dev.lanrorel.livestudio.ui

/** Marcador ya dispuesto: su tamaño y sus celdas dibujadas. */
data class MarcadorDispuesto(
    val ancho: Int,
    val alto: Int,
    val celdas: List<CeldaDibujada>,
)
