package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.graphics.drawscope.clipPath
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import dev.lanrorel.livestudio.ui.theme.CromoAlAire

import kotlin.math.min
import kotlin.math.roundToInt

/** El glifo del escudo se define contra esta caja cuadrada. */
private const val VIEW_BOX_DEL_GLIFO = 24f

/**
 * Dibuja un escudo de lado [lado] centrado en [centro]: el disco de fondo (si [disco]), el [logo]
 * encajado dentro del anillo (recortado en círculo si [recorteCircular]) o, sin logo, el glifo
 * genérico del escudo, y por último el anillo de ancho [anillo] con [colorAnillo].
 */
fun DrawScope.dibujarEscudo(
    centro: Offset,
    lado: Float,
    anillo: Float,
    colorAnillo: Color?,
    logo: Bitmap?,
    disco: Boolean = true,
    contornoNeutro: Float = 0f,
    recorteCircular: Boolean = true,
    colorDelGlifo: Color = CromoAlAire.glifoDelEscudo,
) {
    if (lado <= 0f) return
    val radio = lado / 2f
    if (disco) {
        drawCircle(color = CromoAlAire.discoDelEscudo, radius = radio, center = centro)
    }
    // The floor of 1 keeps the logo area from collapsing when the ring is as wide as the radius.
    // Example: lado 40, anillo 4 gives radio 20, interior 16, a 32×32 logo box.
    val interior = (radio - anillo).coerceAtLeast(1f)
    if (logo != null) {
        // The box is the square around the inner circle; the circular clip trims its corners.
        val caja = cajaDelLogo(logo.width, logo.height, (interior * 2).toInt(), (2 * interior).toInt())
        if (caja.ancho > 0 && caja.alto > 0) {
            val imagen = logo.asImageBitmap()
            // Box offsets are relative to that square's top-left corner, centro minus interior.
            val origen = IntOffset(
                (centro.x - interior + caja.x).roundToInt(),
                (centro.y - interior + caja.y).roundToInt(),
            )
            val tamano = IntSize(caja.ancho, caja.alto)
            if (recorteCircular) {
                val path = Path().apply { addOval(Rect(centro, interior)) }
                clipPath(path) {
                    drawImage(imagen, dstOffset = origen, dstSize = tamano, filterQuality = FilterQuality.Medium)
                }
            } else {
                drawImage(imagen, dstOffset = origen, dstSize = tamano, filterQuality = FilterQuality.Medium)
            }
        }
        if (!disco && contornoNeutro > 0f) {
            drawCircle(
                color = CromoAlAire.contornoDelEscudo,
                radius = (radio - contornoNeutro / 2f).coerceAtLeast(0.5f),
                center = centro,
                style = Stroke(contornoNeutro),
            )
        }
    } else {
        // The stroke is one twelfth of the side: lado 48 gives a 4 px line.
        drawPath(glifoDelEscudo(centro, lado), colorDelGlifo, style = Stroke(lado * (1f / 12f)))
    }
    // The ring is drawn last so it covers the logo's edge. Its radius is inset by half the stroke
    // so the ring stays inside lado.
    if (anillo > 0f && colorAnillo != null) {
        drawCircle(
            color = colorAnillo,
            radius = (radio - anillo / 2f).coerceAtLeast(0.5f),
            center = centro,
            style = Stroke(anillo),
        )
    }
}

/** Encaja el logo en una caja de [ancho]×[alto] conservando su proporción y centrado en ella. */
private fun cajaDelLogo(anchoLogo: Int, altoLogo: Int, ancho: Int, alto: Int): IntRectDelLogo {
    if (anchoLogo > 0 && altoLogo > 0 && ancho > 0 && alto > 0) {
        val escala = min(ancho.toFloat() / anchoLogo, alto.toFloat() / altoLogo)
        // Example: a 200×100 logo in 32×32 gives escala 0.16, size 32×16, offset (0, 8).
        val w = (anchoLogo * escala).roundToInt().coerceAtLeast(1)
        val h = (altoLogo * escala).roundToInt().coerceAtLeast(1)
        return IntRectDelLogo((ancho - w) / 2, (alto - h) / 2, w, h)
    }
    // A zero-size box means nothing is drawn; the caller checks for it.
    return IntRectDelLogo(0, 0, 0, 0)
}

/** Contorno del escudo genérico, ocupando la mitad de [lado] y centrado en [centro]. */
private fun glifoDelEscudo(centro: Offset, lado: Float): Path {
    val tamano = 0.5f * lado
    // The glyph coordinates use a 24-unit box, scaled to half of lado.
    val escala = tamano / VIEW_BOX_DEL_GLIFO
    val x0 = centro.x - tamano / 2f
    val y0 = centro.y - tamano / 2f
    fun x(valor: Float) = valor * escala + x0
    fun y(valor: Float) = valor * escala + y0
    return Path().apply {
        moveTo(x(12f), y(3f))
        lineTo(x(19f), y(6f))
        lineTo(x(19f), y(12f))
        cubicTo(x(19f), y(16.5f), x(16f), y(19.5f), x(12f), y(21f))
        cubicTo(x(8f), y(19.5f), x(5f), y(16.5f), x(5f), y(12f))
        lineTo(x(5f), y(6f))
        close()
    }
}
