/*
 * Draws the round custom-color swatch, filled with the given ARGB color or with the sunken theme
 * fill when there is none, and carrying a plus or a cross depending on whether the picker is
 * unfolded. The swatch holds no state: the caller owns elegida and desplegada, and must change
 * them itself inside alTocar. When chosen, the ring uses the caller's color and thickness;
 * otherwise it uses the theme outline with a thin stroke. Semantics merge the glyph into one
 * button node.
 */
package dev.lanrorel.livestudio.ui.biblioteca.comunes

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * El círculo del color a medida: se rellena con [color] (o con [Cromo.hundido] si no hay) y
 * lleva dentro un signo teñido con [PaletaDeEquipos.colorDeTexto]. Elegido, su aro usa [aro]
 * y [grosor]; si no, el contorno del tema con [Trazo.fino].
 */
@Composable
fun MuestraDeColorAMedida(
    color: Int?,
    elegida: Boolean,
    desplegada: Boolean,
    lado: Dp,
    aro: Color,
    grosor: Dp,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val nombreLibre = stringResource(R.string.color_personalizado)
    // When chosen, the name is wrapped in the chosen-color phrase. Otherwise the choose action and
    // the name are joined through the field-with-value pattern.
    val loQueDice = if (elegida) {
        stringResource(R.string.color_elegido, nombreLibre)
    } else {
        stringResource(R.string.campo_con_valor, stringResource(R.string.action_choose), nombreLibre)
    }
    Box(
        modificador.size(lado)
            .cromo(
                CircleShape,
                fondo = color?.let { Color(it) } ?: Cromo.hundido,
                borde = if (elegida) aro else MaterialTheme.colorScheme.outline,
                grosor = if (elegida) grosor else Trazo.fino,
            )
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = loQueDice
                selected = elegida
            },
        contentAlignment = Alignment.Center,
    ) {
        // The glyph tint comes from the fill through PaletaDeEquipos.colorDeTexto. With no color,
        // it falls back to onSurfaceVariant over the sunken fill.
        val tinte = color?.let { Color(PaletaDeEquipos.colorDeTexto(it)) }
            ?: MaterialTheme.colorScheme.onSurfaceVariant
        GlifoDeColorAMedida(tinte, lado, desplegada)
    }
}

/** El signo del círculo: cerrado, un "+"; abierto, una "×". */
@Composable
private fun GlifoDeColorAMedida(tinte: Color, lado: Dp, abierto: Boolean) {
    // The glyph canvas is half the swatch side, so a 48 dp swatch gets a 24 dp canvas.
    Canvas(modifier = Modifier.size(lado / 2)) {
        val centro = size.minDimension / 2f
        // On a 24 px canvas, the center is 12 and the radius is 8.16, so the lines span 3.84 to
        // 20.16. The 3.36 px round-capped stroke adds 1.68 at each end and still stays inside.
        val radio = size.minDimension * 0.34f
        val trazo = Stroke(size.minDimension * 0.14f, cap = StrokeCap.Round)
        val signo = Path().apply {
            // Each moveTo starts a separate subpath, so the two strokes of the cross or the plus
            // are not joined at a corner.
            if (abierto) {
                moveTo(centro - radio, centro - radio)
                lineTo(centro + radio, centro + radio)
                moveTo(centro + radio, centro - radio)
                lineTo(centro - radio, centro + radio)
            } else {
                moveTo(centro, centro - radio)
                lineTo(centro, centro + radio)
                moveTo(centro - radio, centro)
                lineTo(centro + radio, centro)
            }
        }
        drawPath(signo, tinte, style = trazo)
    }
}
