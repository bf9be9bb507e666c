/*
 * A team choice; ModeloDePartido compares ids so one team cannot face itself.
 */
package dev.lanrorel.livestudio.ui.preparacion

import android.graphics.Bitmap

data class OpcionDeEquipo(
    val id: String,
    val nombre: String,
    val colorPrincipal: Int,
    val logo: Bitmap?,
)
