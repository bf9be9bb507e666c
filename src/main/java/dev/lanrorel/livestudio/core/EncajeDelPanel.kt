package dev.lanrorel.livestudio.core

/**
 * Cuánto puede arrastrarse el panel en cada eje y el mínimo de su posición vertical.
 *
 * @param minimoY el menor valor de Y que puede tomar el panel.
 */
data class EncajeDelPanel(
    val horizontal: Recorrido,
    val vertical: Recorrido,
    val minimoY: Float,
)
