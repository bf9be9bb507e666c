package dev.lanrorel.livestudio.core

/** Dónde está el panel: fracción 0..1 de su recorrido libre en cada eje. */
data class PosicionDelPanel(val x: Float, val y: Float)
