package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap

import androidx.compose.ui.geometry.CornerRadius
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Constraints
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.BadgeAlAire
import dev.lanrorel.livestudio.ui.theme.FamiliaTablero
import dev.lanrorel.livestudio.ui.theme.MarcadorAlAire

import java.util.Locale

import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

/**
 * Insignia de repetición: una píldora con el símbolo de repetir y el rótulo, en la esquina superior
 * izquierda del cuadro.
 */
object BadgeDeLaRepeticion {

    /** Dibuja la píldora sobre un mapa de bits transparente del tamaño del cuadro. */
    fun enElCuadro(
        contexto: Context,
        anchoCuadro: Int,
        altoCuadro: Int,
        densidad: Density = Density(contexto),
    ): Bitmap {
        val medido = medir(contexto, anchoCuadro, altoCuadro, densidad)
        // ARGB_8888 keeps an alpha channel, so everything outside the pill stays transparent when
        // composited over the frame.
        val bitmap = Bitmap.createBitmap(anchoCuadro, altoCuadro, Bitmap.Config.ARGB_8888)
        CanvasDrawScope().draw(
            densidad,
            LayoutDirection.Ltr,
            Canvas(android.graphics.Canvas(bitmap)),
            Size(anchoCuadro.toFloat(), altoCuadro.toFloat()),
        ) {
            dibujarLaPildora(medido, densidad)
        }
        return bitmap
    }

    /** Solo el acomodo de la píldora dentro del cuadro, sin dibujarla. */
    fun disponer(
        contexto: Context,
        anchoCuadro: Int,
        altoCuadro: Int,
        densidad: Density = Density(contexto),
    ): BadgeDispuesto = medir(contexto, anchoCuadro, altoCuadro, densidad).puesto

    /** Dónde y de qué tamaño queda la píldora dentro del cuadro. */
    data class BadgeDispuesto(
        val ancho: Int,
        val alto: Int,
        val x: Int,
        val y: Int,
        val anchoDeLaPildora: Int,
        val altoDeLaPildora: Int,
    ) {
        val derecha get() = x + anchoDeLaPildora

        val abajo get() = y + altoDeLaPildora

        /** Alto de la píldora respecto del alto del cuadro. */
        val fraccionDelAlto: Float get() = altoDeLaPildora.toFloat() / alto
    }

    /** El acomodo junto con el rótulo ya medido. */
    private class Medido(
        val puesto: BadgeDispuesto,
        val rotulo: TextLayoutResult,
    )

    private fun medir(
        contexto: Context,
        anchoCuadro: Int,
        altoCuadro: Int,
        densidad: Density,
    ): Medido {
        /**
         * Everything scales with the frame height except the margin, which comes from dp. For a
         * 1080 px frame the pill is 76 px tall, the text 33.44 px, the icon 40, the padding 32 and
         * the gap 18. The minimum of 1 keeps the pill from being zero height.
         */
        val altoPildora = (altoCuadro * BadgeAlAire.fraccionDelAlto).roundToInt().coerceAtLeast(1)
        // Letra, icono y espacios salen del alto de la píldora.
        val letraPx = altoPildora * BadgeAlAire.fraccionDeLaLetra
        val icono = (altoPildora * BadgeAlAire.fraccionDelIcono).roundToInt()
        val relleno = (altoPildora * BadgeAlAire.fraccionDelRelleno).roundToInt()
        val aire = (altoPildora * BadgeAlAire.fraccionDelAire).roundToInt()
        val margen = with(densidad) { MarcadorAlAire.margenDelCuadro.roundToPx() }

        // Espaciado entre letras y alto de línea en sp, proporcionales al tamaño de la letra.
        val estilo =
            TextStyle(
                fontSize = with(densidad) { letraPx.toSp() },
                fontWeight = FontWeight.Bold,
                fontFamily = FamiliaTablero,
                letterSpacing = with(densidad) { (letraPx * BadgeAlAire.separacionDeLaLetra).toSp() },
                lineHeight = with(densidad) { (letraPx * BadgeAlAire.factorDelAltoDeLinea).toSp() },
            )
        /**
         * Locale.ROOT makes the uppercase result the same on every device locale.
         */
        val rotulo = contexto.getString(R.string.badge_repeticion).uppercase(Locale.ROOT)

        val medidor =
            TextMeasurer(
                createFontFamilyResolver(contexto),
                densidad,
                LayoutDirection.Ltr,
            )
        // El rótulo no pasa del ancho que queda libre; si no cabe, se corta con puntos suspensivos.
        val topeDelRotulo = (anchoCuadro - margen * 2 - relleno * 2 - icono - aire).coerceAtLeast(1)
        /**
         * One line with ellipsis keeps the label's height fixed, so it stays centred in a pill of
         * constant height.
         */
        val medido =
            medidor.measure(
                text = AnnotatedString(rotulo),
                style = estilo,
                constraints = Constraints(maxWidth = topeDelRotulo),
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
            )
        // La píldora se ajusta al contenido, sin pasar del ancho útil del cuadro.
        val ancho = relleno + icono + aire + medido.size.width + relleno
        /**
         * The label is already capped, so this only trims when the cap had to fall back to 1 on
         * very narrow frames.
         */
        val anchoPildora = ancho.coerceAtMost((anchoCuadro - margen * 2).coerceAtLeast(1))

        return Medido(
            puesto =
                BadgeDispuesto(
                    ancho = anchoCuadro,
                    alto = altoCuadro,
                    x = margen,
                    y = margen,
                    anchoDeLaPildora = anchoPildora,
                    altoDeLaPildora = altoPildora,
                ),
            rotulo = medido,
        )
    }

    /** Una píldora: óvalo, símbolo de repetición y rótulo. */
    private fun DrawScope.dibujarLaPildora(
        medido: Medido,
        densidad: Density,
    ) {
        val puesto = medido.puesto
        val ancho = puesto.anchoDeLaPildora.toFloat()
        val alto = puesto.altoDeLaPildora.toFloat()
        // These must use the same factors as medir, or the icon and label drift from the width
        // that was measured.
        val relleno = (puesto.altoDeLaPildora * BadgeAlAire.fraccionDelRelleno).roundToInt()
        val icono = (puesto.altoDeLaPildora * BadgeAlAire.fraccionDelIcono).roundToInt()
        val aire = (puesto.altoDeLaPildora * BadgeAlAire.fraccionDelAire).roundToInt()

        // Se dibuja con el origen en la esquina de la píldora.
        drawContext.transform.translate(puesto.x.toFloat(), puesto.y.toFloat())
        // The finally undoes the translation even if a draw call throws, leaving the scope's
        // transform as it was.
        try {
            // El radio del óvalo es la mitad del alto, así que los dos extremos son medios círculos (stadium).
            drawRoundRect(
                color = BadgeAlAire.fondo,
                topLeft = Offset.Zero,
                size = Size(ancho, alto),
                cornerRadius = CornerRadius(alto / 2f, alto / 2f),
            )
            dibujarLaFlecha(
                centro = Offset(relleno + icono / 2f, alto / 2f),
                lado = icono.toFloat(),
                color = BadgeAlAire.tinta,
            )
            // Rótulo a la derecha del icono, centrado en vertical.
            drawText(
                textLayoutResult = medido.rotulo,
                color = BadgeAlAire.tinta,
                topLeft = Offset(relleno + icono + aire.toFloat(), (alto - medido.rotulo.size.height) / 2f),
            )
        } finally {
            drawContext.transform.translate(-puesto.x.toFloat(), -puesto.y.toFloat())
        }
    }

    private fun DrawScope.dibujarLaFlecha(
        centro: Offset,
        lado: Float,
        color: Color,
    ) {
        // A radius of 0.34 gives a diameter of 0.68 of the side, so the arc fits inside the icon
        // square. For a 40 px icon the radius is 13.6 px and the stroke 4.4 px.
        val radio = lado * FRACCION_DEL_RADIO
        val grosor = (lado * FRACCION_DEL_GROSOR).coerceAtLeast(1f)

        // Arco abierto con el trazo de puntas redondeadas.
        drawArc(
            color = color,
            startAngle = ANGULO_DEL_INICIO,
            sweepAngle = ANGULO_DEL_BARRIDO,
            useCenter = false,
            topLeft = Offset(centro.x - radio, centro.y - radio),
            size = Size(radio * 2f, radio * 2f),
            style = Stroke(width = grosor, cap = StrokeCap.Round),
        )

        // La punta va donde termina el barrido.
        val destino = Math.toRadians((ANGULO_DEL_INICIO + ANGULO_DEL_BARRIDO).toDouble())
        // Angles are in degrees and y grows downward, so the sweep runs clockwise and ends at
        // 235°, leaving a 70° gap up to -55°.
        val coseno = cos(destino).toFloat()
        val seno = sin(destino).toFloat()
        val punta = Offset(centro.x + radio * coseno, centro.y + radio * seno)
        // Tangente al arco en la punta y dirección radial.
        val tangente = Offset(-seno, coseno)
        // Stepping back along the tangent points the tip in the direction of the sweep.
        val normal = Offset(coseno, seno)
        // The tip is at least twice the stroke width so the round caps don't swallow the wings.
        // For a 40 px icon: max(12.8, 8.8) = 12.8 px.
        val largo = maxOf(lado * FRACCION_DE_LA_PUNTA, grosor * 2f)
        val base = punta - tangente * largo
        // Dos alas desde la punta, hacia atrás por la tangente y abiertas a cada lado.
        drawLine(color, punta, base + normal * (largo * FRACCION_DEL_ALA), grosor, cap = StrokeCap.Round)
        drawLine(color, punta, base - normal * (largo * FRACCION_DEL_ALA), grosor, cap = StrokeCap.Round)
    }

    // Proporciones respecto del lado del icono; ángulos en grados.
    private const val FRACCION_DEL_RADIO = 0.34f
    private const val FRACCION_DEL_GROSOR = 0.11f
    private const val FRACCION_DE_LA_PUNTA = 0.32f
    private const val FRACCION_DEL_ALA = 0.5f
    private const val ANGULO_DEL_INICIO = -55f
    /**
     * The gap is 360 − 290 = 70°, which the arrowhead sits against.
     */
    private const val ANGULO_DEL_BARRIDO = 290f
}
