package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

@Composable
private fun BotonDeTransporte(
    nombre: String,
    dibujo: DibujoDeTransporte,
    alTocar: () -> Unit,
) {
    val modifier =
        Modifier.size(LsSize.touch)
            .cromo(formaRedonda, Cromo.accion)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
            }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        DibujoDelTransporte(dibujo, MaterialTheme.colorScheme.onSurface)
    }
}

/** Los cinco signos del transporte, trazados en un lienzo (nunca glifos de texto). */
@Composable
private fun DibujoDelTransporte(
    dibujo: DibujoDeTransporte,
    tinte: Color,
) {
    Canvas(modifier = Modifier.size(Icono.chico)) {
        when (dibujo) {
            DibujoDeTransporte.PRINCIPIO -> {
                barraDelTransporte(tinte, desde = 0.12f, hasta = 0.22f)
                flechaDelTransporte(tinte, base = 0.88f, punta = 0.30f)
            }
            DibujoDeTransporte.REBOBINAR -> {
                // Two left-pointing arrows leave a 4% gap between 0.48 and 0.52. AVANZAR mirrors
                // them.
                flechaDelTransporte(tinte, base = 0.48f, punta = 0.10f)
                flechaDelTransporte(tinte, base = 0.90f, punta = 0.52f)
            }
            DibujoDeTransporte.REPRODUCIR -> {
                flechaDelTransporte(tinte, base = 0.22f, punta = 0.82f)
            }
            DibujoDeTransporte.PAUSA -> {
                // Two bars, each 16% wide, with a 16% gap between them, centred at 0.5.
                barraDelTransporte(tinte, desde = 0.26f, hasta = 0.42f)
                barraDelTransporte(tinte, desde = 0.58f, hasta = 0.74f)
            }
            DibujoDeTransporte.AVANZAR -> {
                flechaDelTransporte(tinte, base = 0.10f, punta = 0.48f)
                flechaDelTransporte(tinte, base = 0.52f, punta = 0.90f)
            }
        }
    }
}

/**
 * Draws a filled triangle with its base edge at x = base and its tip at x = punta, both as
 * fractions of the width. A punta smaller than base points it left. It spans 16% to 84% of the
 * height, with the tip at mid-height.
 */
private fun DrawScope.flechaDelTransporte(
    tinte: Color,
    base: Float,
    punta: Float,
) {
    val camino =
        Path().apply {
            moveTo(size.width * base, size.height * 0.16f)
            lineTo(size.width * punta, size.height * 0.50f)
            lineTo(size.width * base, size.height * 0.84f)
            close()
        }
    drawPath(camino, tinte)
}

private fun DrawScope.barraDelTransporte(
    tinte: Color,
    desde: Float,
    hasta: Float,
) {
    // The height 0.68 is 0.84 − 0.16, so bars line up with the arrows' top and bottom edges.
    drawRect(
        color = tinte,
        topLeft = Offset(size.width * desde, size.height * 0.16f),
        size = Size(size.width * (hasta - desde), size.height * 0.68f),
    )
}
