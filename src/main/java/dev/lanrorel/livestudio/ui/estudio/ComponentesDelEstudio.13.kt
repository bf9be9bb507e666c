package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.drawText
import androidx.compose.ui.unit.LayoutDirection
import dev.lanrorel.livestudio.core.AumentosDeZoom
import dev.lanrorel.livestudio.ui.theme.Espacio
import java.util.Locale
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Dibujo de la barra de zoom: el canal, el recorrido hasta la posición mostrada, las marcas
 * de cada aumento, las etiquetas que caben sin tocar la perilla ni entre sí, y la perilla.
 */
private fun DrawScope.dibujarBarraDeZoom(
    resto: Color,
    posicionMostrada: Float,
    recorrido: Color,
    marcas: List<Float>,
    etiquetas: List<Pair<Float, TextLayoutResult>>,
    minimo: Float,
    maximo: Float,
    colorDeLaMarca: Color,
) {
    // Under RTL, position 0 maps to the right edge.
    val deDerechaAIzquierdaEnElDibujo = layoutDirection == LayoutDirection.Rtl

    // Traducción de una posición de la barra (0..1) a la x del dibujo, según la dirección
    fun x(posicion: Float): Float =
        if (deDerechaAIzquierdaEnElDibujo) size.width * (1f - posicion) else size.width * posicion

    val canalAlto = MedidaDelZoom.canal.toPx()
    val centroDelCanal = size.height - MedidaDelZoom.aireAbajo.toPx() - canalAlto / 2f
    drawLine(
        color = resto,
        start = Offset(x(0f), centroDelCanal),
        end = Offset(x(1f), centroDelCanal),
        strokeWidth = canalAlto,
        cap = StrokeCap.Round,
    )
    // Skipped at zero so the round cap does not paint a dot at the start.
    if (posicionMostrada > 0f) {
        drawLine(
            color = recorrido,
            start = Offset(x(0f), centroDelCanal),
            end = Offset(x(posicionMostrada), centroDelCanal),
            strokeWidth = canalAlto,
            cap = StrokeCap.Round,
        )
    }

    val anchoDeLaMarca = MedidaDelZoom.anchoDeLaMarca.toPx()
    val altoDeLaMarca = MedidaDelZoom.altoDeLaMarca.toPx()
    val arribaDeLaMarca = MedidaDelZoom.marcaArriba.toPx()
    for (marca in marcas) {
        val enX = x(AumentosDeZoom.posicionDelAumento(marca, minimo, maximo))
        drawLine(
            color = colorDeLaMarca,
            start = Offset(enX, arribaDeLaMarca),
            end = Offset(enX, arribaDeLaMarca + altoDeLaMarca),
            strokeWidth = anchoDeLaMarca,
            cap = StrokeCap.Round,
        )
    }

    val anchoDeLaPerilla = MedidaDelZoom.anchoDeLaPerilla.toPx()
    val centroDeLaPerilla = x(posicionMostrada)
    val perillaIzquierda = centroDeLaPerilla - anchoDeLaPerilla / 2f
    val perillaDerecha = centroDeLaPerilla + anchoDeLaPerilla / 2f
    val aire = Espacio.xs.toPx()
    val baseDeLaEtiqueta = centroDelCanal - canalAlto / 2f
    val anchoDeLaBarra = size.width

    // Cada etiqueta va a la derecha de su marca si cabe, si no a la izquierda;
    // se descarta la que pisaría la perilla
    val acomodadas = mutableListOf<Pair<TextLayoutResult, Float>>()
    for ((aumento, medida) in etiquetas) {
        val ancho = medida.size.width.toFloat()
        // A label wider than the whole bar cannot fit on either side.
        if (ancho > anchoDeLaBarra) continue
        val centro = x(AumentosDeZoom.posicionDelAumento(aumento, minimo, maximo))
        // These are left edges in drawing coordinates, so under RTL "right" is still the screen's
        // right, past the mirrored mark.
        val aLaDerecha = anchoDeLaPerilla / 2f + centro + aire
        val aLaIzquierda = centro - anchoDeLaPerilla / 2f - aire - ancho
        val izquierda = when {
            aLaDerecha + ancho <= anchoDeLaBarra -> aLaDerecha
            aLaIzquierda >= 0f -> aLaIzquierda
            else -> Float.NaN
        }
        // NaN means neither side fits inside the bar. A label that would come within aire of the
        // knob on either side is also dropped.
        if (!izquierda.isNaN() &&
            !(izquierda < perillaDerecha + aire && izquierda + ancho > perillaIzquierda - aire)
        ) {
            acomodadas.add(medida to izquierda)
        }
    }

    // De izquierda a derecha, se omite la que se superpondría con la anterior dibujada
    var derechaOcupada = Float.NEGATIVE_INFINITY
    for ((medida, izquierda) in acomodadas.sortedBy { it.second }) {
        // Labels are taken by left edge and the leftmost wins: one starting within aire of the
        // last drawn label's right edge is dropped.
        if (izquierda < derechaOcupada + aire) continue
        val alto = medida.size.height.toFloat()
        // Clamped so a label taller than the space above the channel stays inside the top edge.
        val arriba = (baseDeLaEtiqueta - alto).coerceAtLeast(0f)
        drawText(medida, colorDeLaMarca, Offset(izquierda, arriba))
        derechaOcupada = izquierda + medida.size.width
    }

    val radioDeLaPerilla = MedidaDelZoom.radioDeLaPerilla.toPx()
    drawRoundRect(
        color = recorrido,
        topLeft = Offset(centroDeLaPerilla - anchoDeLaPerilla / 2f, MedidaDelZoom.perillaArriba.toPx()),
        size = Size(anchoDeLaPerilla, MedidaDelZoom.altoDeLaPerilla.toPx()),
        cornerRadius = CornerRadius(radioDeLaPerilla, radioDeLaPerilla),
    )
}

/** El aumento confirmado es finito y está a menos de un 0,5 % del pedido. */
private fun estaConfirmado(confirmado: Float, pedido: Float): Boolean =
    confirmado.isFinite() &&
        abs(confirmado - pedido) <= max(abs(confirmado), abs(pedido)) * 0.005f

/**
 * Un aumento de zoom en el texto del control: el número a solas si vale entero (2), o con
 * un decimal y coma si no (28,5).
 */
fun numeroDeAumento(aumento: Float): String {
    val entero = aumento.roundToInt()
    // Within 0.05 of a whole number it shows as an integer: 1.96 gives "2", but 1.94 gives "1,9".
    if (abs(aumento - entero) <= 0.05f) {
        return entero.toString()
    }
    // Locale.ROOT fixes the decimal point as '.', so the replace always yields a comma.
    return String.format(Locale.ROOT, "%.1f", aumento).replace('.', ',')
}
