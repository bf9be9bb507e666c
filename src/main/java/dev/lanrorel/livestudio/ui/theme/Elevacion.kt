package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Escalón de elevación de superficie: cuánto se separa del fondo. */
object Elevacion {
    val plano: Dp = 0.dp   // nivel base, pegado al fondo
    /**
     * The steps rise unevenly: 0, 1, 3, 6, 8 and 12 dp.
     */
    val minima: Dp = 1.dp
    val baja: Dp = 3.dp
    val media: Dp = 6.dp
    val alta: Dp = 8.dp
    val maxima: Dp = 12.dp
}
