package dev.lanrorel.livestudio

/**
 * Invoca el callback de progreso con el porcentaje.
 */
internal fun notificarProgreso(onProgreso: (Int) -> Unit, pct: Int) {
    // Passes pct through unchanged, with no clamping or range check.
    onProgreso(pct)
}
