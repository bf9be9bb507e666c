package dev.lanrorel.livestudio.ui

/** Un tamaño: ancho y alto. */
data class Medida(val ancho: Int, val alto: Int)
