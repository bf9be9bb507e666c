/*
 * Draws a hue-by-brightness plane on a Canvas and turns taps and drags into colors passed to
 * alCambiar. The composable holds no state: it derives the marker position from the incoming color
 * on each recomposition. The caller must feed the chosen color back in for the marker to move.
 * ColorPropio does all color math, both pointer to color and color to coordinates.
 */
package dev.lanrorel.livestudio.ui.biblioteca.comunes

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.MedidasDeBiblioteca

/**
 * Selector de color libre: un plano de matiz (eje horizontal) por brillo (eje
 * vertical). El usuario toca/arrastra y obtenemos un color exacto.
 */
@Composable
fun SelectorDeColorPropio(
    color: Int,
    alCambiar: (Int) -> Unit,
    modificador: Modifier = Modifier,
) {
    val descripcion = stringResource(R.string.color_personalizado)
    // These two values only place the marker; the gradient itself does not depend on the current
    // color.
    val (matiz, valor) = ColorPropio.matizYValor(color)
    Canvas(
        modifier = modificador
            .fillMaxWidth()
            .height(MedidasDeBiblioteca.altoDelSelector)
            .clip(RoundedCornerShape(MedidasDeBiblioteca.radioDelSelector))
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = descripcion
            }
            .pointerInput(Unit) {
                // Keying on Unit keeps the gesture detector running across recompositions; size is
                // read when the event arrives, so it reflects the current layout.
                detectTapGestures { punto ->
                    alCambiar(ColorPropio.colorEn(punto.x, punto.y, size.width.toFloat(), size.height.toFloat()))
                }
            }
            .pointerInput(Unit) {
                // The drag start reports a color too, so the first touched point counts before any
                // movement; onDrag uses the absolute position, not the delta.
                detectDragGestures(
                    onDragStart = { punto ->
                        alCambiar(ColorPropio.colorEn(punto.x, punto.y, size.width.toFloat(), size.height.toFloat()))
                    },
                    onDrag = { cambio, _ ->
                        alCambiar(
                            ColorPropio.colorEn(
                                cambio.position.x,
                                cambio.position.y,
                                size.width.toFloat(),
                                size.height.toFloat(),
                            ),
                        )
                    },
                )
            },
    ) {
        // Seven stops at it * 60 give hues 0, 60, …, 360 evenly spread across the width.
        val matices = List(7) { Color(ColorPropio.hsvAArgb(it * 60f, ColorPropio.SATURACION, 1f)) }
        drawRect(Brush.horizontalGradient(matices))
        // The black overlay darkens toward the bottom, so the top row is full brightness.
        drawRect(Brush.verticalGradient(listOf(Color.Transparent, Color.Black)))
        val x = (matiz / ColorPropio.MATIZ_MAXIMO) * size.width
        // Inverted so valor 1 sits at the top; for example, valor 0.25 with height 200 gives y =
        // 150.
        val y = (1f - valor) * size.height
        val posicion = Offset(x, y)
        // The radius scales with the plane; a height of 200 px gives 36 px.
        val radio = size.height * 0.18f
        // The translucent dark fill plus the white ring keep the marker visible on both light and
        // dark areas.
        drawCircle(Color.Black.copy(alpha = 0.45f), radius = radio, center = posicion)
        drawCircle(Color.White, radius = radio, center = posicion, style = Stroke(width = 2.dp.toPx()))
    }
}
