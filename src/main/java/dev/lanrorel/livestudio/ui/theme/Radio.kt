package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.Dp

/** Acceso uniforme a los radios del sistema desde la UI. */
object Radio {
    /**
     * These are the same values formasLivestudio uses for its Material shapes.
     */
    val minimo: Dp = RadioMinimo
    val chico: Dp = RadioChico
    val medio: Dp = RadioMedio
    val grande: Dp = RadioGrande
    val muyGrande: Dp = RadioMuyGrande
}
