package dev.lanrorel.livestudio.core

/**
 * Ancho y alto del cuadro.
 */
data class CajaDelCuadro(val ancho: Int, val alto: Int)
