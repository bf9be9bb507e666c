package dev.lanrorel.livestudio.ui.inicio

import android.graphics.Bitmap

import androidx.compose.ui.graphics.Color

/**
 * Escudo ya resuelto para usar sin más trámite: el dibujo decodificado y el anillo que lo delimita.
 */
data class EscudoDelPartido(val dibujo: Bitmap? = null, val anillo: Color)
