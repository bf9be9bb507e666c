/*
 * Draws the snap guide lines and the distance dimension lines over the whole canvas during a drag.
 * Every position it receives is a fraction of the canvas, which it multiplies by anchoPx or altoPx
 * to get pixels. Inside one Canvas pass it draws the approaching guides faintly first, then the
 * snapped guides at full opacity, then each measurement as a line with end dots and a centred
 * label on a rounded box.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.PathEffect
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.platform.LocalResources
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.EjeDeLaGuia
import dev.lanrorel.livestudio.core.GuiaDelSnap
import dev.lanrorel.livestudio.core.MedidaDelArrastre
import dev.lanrorel.livestudio.core.ResultadoDelSnap
import dev.lanrorel.livestudio.core.TipoDeGuia
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.Trazo

/**
 * Las líneas guía y las cotas de distancia del arrastre.
 *
 * `@Composable` porque el rótulo de cada cota se mide con una string de recursos.
 */
@Composable
internal fun CapaDeLasGuias(
    resultado: ResultadoDelSnap?,
    medidas: List<MedidaDelArrastre>,
    centroX: Float,
    centroY: Float,
    colorDeSeleccion: Color,
    medidor: TextMeasurer,
    anchoPx: Float,
    altoPx: Float,
) {
    // Resources are read here, during composition, because the Canvas draw lambda is not
    // composable and cannot read a CompositionLocal.
    val recursos = LocalResources.current

    Canvas(Modifier.fillMaxSize()) {
        // The stroke width is converted once per draw pass and used for the guides, the dimension
        // lines and the radius of the end dots.
        val grosorPx = Trazo.fino.toPx()

        // The dash pattern is one dash length followed by one gap length, and only guides of type
        // CENTRO use it.
        val punteado = PathEffect.dashPathEffect(
            intervals = floatArrayOf(
                LsSize.rayaDeLaGuia.toPx(),
                LsSize.huecoDeLaGuia.toPx(),
            ),
            phase = 0f,
        )

        // As an example, a VERTICAL guide with valor 0.5 on a canvas 1080 px wide is drawn at x =
        // 540 from the top edge to the bottom edge.
        fun DrawScope.linea(guia: GuiaDelSnap, alfa: Float) {
            val color = colorDeSeleccion.copy(alpha = alfa)
            // A null path effect makes every other guide type a solid line.
            val intervalos = if (guia.tipo == TipoDeGuia.CENTRO) punteado else null
            when (guia.eje) {
                EjeDeLaGuia.VERTICAL -> drawLine(
                    color,
                    start = Offset(guia.valor * anchoPx, 0f),
                    end = Offset(guia.valor * anchoPx, altoPx),
                    strokeWidth = grosorPx,
                    pathEffect = intervalos,
                )
                EjeDeLaGuia.HORIZONTAL -> drawLine(
                    color,
                    start = Offset(0f, guia.valor * altoPx),
                    end = Offset(anchoPx, guia.valor * altoPx),
                    strokeWidth = grosorPx,
                    pathEffect = intervalos,
                )
            }
        }

        // Primero las otras guías, tenues, y al final la que enganchó.
        for (guia in resultado?.acercandose.orEmpty()) linea(guia, alfa = 0.35f)
        // Snapped guides are drawn second, so they paint over any faint approaching guide they
        // overlap.
        for (guia in resultado?.guias.orEmpty()) linea(guia, alfa = 1f)

        // Cotas de distancia.
        val centroXPx = centroX * anchoPx
        val centroYPx = centroY * altoPx
        // An empty medidas list draws no dimension lines.
        for (medida in medidas) {
            // La cota corre paralela al movimiento, al nivel del centro de lo arrastrado.
            val desdePx = if (medida.eje == EjeDeLaGuia.VERTICAL) {
                Offset(medida.desde * anchoPx, centroYPx)
            } else {
                Offset(centroXPx, medida.desde * altoPx)
            }
            val hastaPx = if (medida.eje == EjeDeLaGuia.VERTICAL) {
                Offset(medida.hasta * anchoPx, centroYPx)
            } else {
                Offset(centroXPx, medida.hasta * altoPx)
            }

            drawLine(colorDeSeleccion, desdePx, hastaPx, strokeWidth = grosorPx)
            for (extremo in listOf(desdePx, hastaPx)) {
                // Each end of the dimension line gets a dot whose radius equals the stroke width.
                drawCircle(colorDeSeleccion, radius = grosorPx, center = extremo)
            }

            val rotulo = recursos.getString(R.string.lienzo_cota_valor, medida.porcentaje)
            val estilo = Tipo.micro.copy(color = colorDeSeleccion)
            // Measuring with maxLines = 1 keeps the label on a single line, so its height is one
            // line's height.
            val texto = medidor.measure(rotulo, estilo, maxLines = 1)

            // El rótulo va centrado en la cota, sobre una cajita hundida.
            val medio = Offset(
                x = (desdePx.x + hastaPx.x) / 2f,
                y = (desdePx.y + hastaPx.y) / 2f,
            )
            // The top-left corner is offset by half the text size so that the label's centre falls
            // on the line's midpoint.
            val esquina = Offset(
                medio.x - texto.size.width / 2f,
                medio.y - texto.size.height / 2f,
            )
            // The box starts Espacio.xs left of the text and is 2 × xs wider than it, which gives
            // equal side padding but no vertical padding.
            val caja = esquina.copy(x = esquina.x - Espacio.xs.toPx())
            drawRoundRect(
                color = Cromo.hundido.copy(alpha = 0.55f),
                topLeft = caja,
                size = Size(
                    texto.size.width + Espacio.xs.toPx() * 2,
                    texto.size.height.toFloat(),
                ),
                cornerRadius = CornerRadius(Espacio.xs.toPx(), Espacio.xs.toPx()),
            )
            // The text is drawn after the box so that it sits on top of it.
            drawText(texto, topLeft = esquina)
        }
    }
}
