package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Llaves del **cromo del escudo al aire**: sus tintas y su geometría.
 *
 * Geometría por fracción del radio para que el **mismo** escudo sirva a
 * cualquier tamaño.
 *
 * @property fraccionDelGlifo qué tanto del disco son los radios del glifo.
 * @property trazoDelGlifo qué tan gordo es el trazo, sobre el radio.
 */
object CromoAlAire {

    val discoDelEscudo = Color(0xFFE9ECF1)
    val contornoDelEscudo = Color(0x33FFFFFF)
    val glifoDelEscudo = Color(0xFF363A40)
    val tintaSuave = Color(0xFFC9D0DB)

    const val fraccionDelGlifo: Float = 0.5f
    /**
     * At a 48 px radius this gives a 4 px stroke, and fraccionDelGlifo gives 24 px glyph radii.
     */
    const val trazoDelGlifo: Float = 1f / 12f

}
