package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/**
 * Los huecos y tamaños de la casa — padding, separaciones y las medidas chicas
 * de componente.
 */
object Espacio {
    val ninguno: Dp = 0.dp
    val xs: Dp = 4.dp
    val sm: Dp = 8.dp
    val md: Dp = 12.dp
    val lg: Dp = 16.dp
    val xl: Dp = 20.dp
    val xxl: Dp = 24.dp
    val xxxl: Dp = 32.dp
    val enorme: Dp = 40.dp
    val maximo: Dp = 48.dp
    val toque: Dp = 48.dp // toque mínimo; mismo valor que [maximo]
    val toqueGrande: Dp = 56.dp

    /** El ancho de la consola. */
    val anchoConsola: Dp = 480.dp

    // Rellenos y huecos propios de un componente.
    val rellenoDelAire: Dp = 10.dp
    /**
     * These literals don't derive from the scale above, so retuning xs or md leaves them
     * unchanged.
     */
    val huecoDelAire: Dp = 7.dp
    val huecoDelBotonDelAire: Dp = 6.dp
    val rellenoDelChipDeDuracion: Dp = 14.dp // (= lg - xs/2)
    val huecoDeLosChips: Dp = 6.dp
    val arribaDeLaHoja: Dp = 14.dp         // (= md + xs/2)
}
