/*
 * Plain width and height pair, in pixels, passed between logo steps.
 */
package dev.lanrorel.livestudio.data.logo

data class Dimensiones(val ancho: Int, val alto: Int)
