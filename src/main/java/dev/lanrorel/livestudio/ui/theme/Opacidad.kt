/*
 * Alpha levels for fading, from 0.35 up to full 1.
 */
package dev.lanrorel.livestudio.ui.theme

/**
 * Niveles de opacidad.
 */
object Opacidad {
    const val velo = 0.55f
    const val apagada = 0.35f
    const val plena = 1f
}
