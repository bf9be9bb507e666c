package dev.lanrorel.livestudio.core

/**
 * La parte del carrusel que actúa en el encaje del momento, y en qué punto
 * del camino va (0 = sobre `indice`, 1 = ya en `siguiente`).
 */
data class PasoDelCarrusel(
    val indice: Int,
    val siguiente: Int,
    val progresoDelSlide: Float,
) {
    /**
     * Exactly 0 means at rest on indice; any positive progress counts as moving.
     */
    val enMovimiento: Boolean get() = progresoDelSlide > 0f
}
