package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shadow
import androidx.compose.ui.text.PlatformTextStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * El overlay de imagen que se inserta como apoyo visual en la escena.
 *
 * `rellenoHorizontal` es un `Espacio.sm` y `rellenoVertical` un `Espacio.xs`.
 * [ladoImagen] y [ladoAnimacion] son tamaños del propio overlay, no espaciado.
 */
object OverlayAlAire {
    /** Medidas del marco que envuelve al overlay de imagen insertado en la escena. */
    val rellenoHorizontal = Espacio.sm
    /**
     * Paired with rellenoHorizontal. Both padding values come from Espacio, so the frame follows
     * the shared spacing scale. ladoImagen and ladoAnimacion stay as fixed dp and ignore changes
     * to Espacio.
     */
    val rellenoVertical = Espacio.xs

    /**
     * Lado del recuadro de la **imagen fija**. Es un tamaño del overlay, no
     * espaciado, por eso no sale de `Espacio`.
     */
    val ladoImagen = 140.dp

    /** Lado del recuadro que contiene a la **animación** en la escena, mayor que [ladoImagen]. */
    val ladoAnimacion = 180.dp

    /** Sombra del texto para que se lea sobre cualquier fondo del video. */
    private val sombraDelTexto = Shadow(Color.Black, Offset.Zero, 4f)

    /** Tipografía del texto en escena. */
    val texto = TextStyle(
        fontSize = 22.sp,
        fontWeight = FontWeight.Bold,
        fontFamily = FamiliaTablero,
        shadow = sombraDelTexto,
        platformStyle = PlatformTextStyle(includeFontPadding = true),
    )
}
