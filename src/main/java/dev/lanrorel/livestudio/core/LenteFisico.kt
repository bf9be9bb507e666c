package dev.lanrorel.livestudio.core

import kotlin.math.hypot

/**
 * Geometría física de un sensor y su lente: la distancia focal y el tamaño
 * del sensor.
 */
@Suppress("MagicNumber")
data class LenteFisico(
    val focal: Float,
    val anchoDelSensor: Float,
    val altoDelSensor: Float,
) {
    /** Diagonal del sensor. */
    val diagonal: Float get() = hypot(anchoDelSensor.toDouble(), altoDelSensor.toDouble()).toFloat()
}
