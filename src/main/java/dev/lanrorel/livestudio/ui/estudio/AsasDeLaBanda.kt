package dev.lanrorel.livestudio.ui.estudio

/** Posición x de las asas de inicio y fin de la banda. */
data class AsasDeLaBanda(val inicioX: Float, val finX: Float)
