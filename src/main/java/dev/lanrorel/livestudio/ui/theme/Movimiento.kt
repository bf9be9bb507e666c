/*
 * Holds the theme's animation timing: scene and carousel transition lengths, a default scene
 * transition with its own curve, twelve graded durations stepping by 50 across three bands, and
 * four shared cubic-Bézier easings.
 */
package dev.lanrorel.livestudio.ui.theme

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing

/**
 * Movimiento: duraciones por franja y curvas.
 */
object Movimiento {
    // Transición entre escenas.
    const val transicionDeEscena = 500
    /**
     * TipoDeTransicion has only DESLIZAMIENTO, so this default is its sole value.
     */
    val transicionDeEscenaPorDefecto = TipoDeTransicion.DESLIZAMIENTO
    /**
     * Control points (0.65, 0) and (0.35, 1) mirror each other, so the scene transition eases in
     * and out equally.
     */
    val transicionDeEscenaCurva: Easing = CubicBezierEasing(0.65f, 0f, 0.35f, 1f)

    // Transición del carrusel.
    const val transicionDelCarrusel = 440

    // Tipos de transición de escena.
    enum class TipoDeTransicion { DESLIZAMIENTO }

    // 50 / 100 / 150 / 200 — duraciones cortas.
    const val corta1 = 50
    const val corta2 = 100
    const val corta3 = 150
    const val corta4 = 200

    // 250 / 300 / 350 / 400 — duraciones medias.
    const val media1 = 250
    const val media2 = 300
    const val media3 = 350
    const val media4 = 400

    // 450 / 500 / 550 / 600 — duraciones largas.
    const val larga1 = 450
    /**
     * Same value as transicionDeEscena.
     */
    const val larga2 = 500
    const val larga3 = 550
    const val larga4 = 600

    val estandar: Easing = CubicBezierEasing(0.2f, 0f, 0f, 1f)
    val desacelerar: Easing = CubicBezierEasing(0f, 0f, 0f, 1f)
    val acelerar: Easing = CubicBezierEasing(0.3f, 0f, 1f, 1f)
    val enfatizada: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f)
}
