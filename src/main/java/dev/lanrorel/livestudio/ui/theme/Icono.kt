package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

/** Tamaños de icono de la familia, en tokens. */
object Icono {
    /** El icono de la marca. */
    val marca: Dp = 36.dp
    /** Tamaño grande del icono. */
    val grande: Dp = 24.dp
    /** Tamaño chico del icono. */
    val chico: Dp = 20.dp
    /** El icono del estado del aire. */
    val chicoDelAire: Dp = 13.dp
}
