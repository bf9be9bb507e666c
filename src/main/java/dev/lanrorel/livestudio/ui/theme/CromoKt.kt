@file:JvmName("CromoKt")

package dev.lanrorel.livestudio.ui.theme

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.unit.Dp

/** El cromo de superficie: recorte + fondo, y el borde si se pide uno. */
fun Modifier.cromo(forma: Shape, fondo: Color = Color.Transparent, borde: Color? = null, grosor: Dp = Trazo.fino): Modifier {
    // Clipping comes first so the fill stays inside the shape; with borde null, grosor is ignored.
    val caja = this.clip(forma).background(fondo)
    return if (borde == null) caja else caja.border(grosor, borde, forma)
}
