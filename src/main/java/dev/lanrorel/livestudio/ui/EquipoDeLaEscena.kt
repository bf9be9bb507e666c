package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap

/** Un equipo de la escena: nombre, escudo y color. */
data class EquipoDeLaEscena(
    val nombre: String = "",
    val escudo: Bitmap? = null,
    val color: Int? = null,
)
