package dev.lanrorel.livestudio.core

/** Un punto de la pantalla, en píxeles. */
data class Punto(val x: Float, val y: Float)
