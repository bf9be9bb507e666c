package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Grosores de línea: el filete de un borde y el trazo que marca o resalta. */
object Trazo {
    val fino: Dp = 1.dp
    val grueso: Dp = 2.dp
}
