package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Canvas
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.CanvasDrawScope
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.TextMeasurer
import androidx.compose.ui.text.drawText
import androidx.compose.ui.text.font.createFontFamilyResolver
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.LayoutDirection
import androidx.core.content.res.ResourcesCompat
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.OverlayAlAire
import dev.lanrorel.livestudio.ui.theme.esquemaLivestudio
import kotlin.math.roundToInt

/**
 * Rasteriza el overlay (píldora de texto e imágenes) a bitmaps con las
 * primitivas de dibujo de Compose, sin vistas.
 */
object OverlayCompose {

    /**
     * Geometría calculada de una píldora de texto antes de rasterizarla, para que
     * el ensamblador superponga imagen, video y overlay con las mismas cajas.
     */
    fun disponerTexto(contexto: Context, texto: String): TextoDispuesto {
        // Padding is converted from dp to whole px at this density. If it rounds to 24 px
        // horizontally and 8 px vertically, a 100×40 text gives a 148×56 pill with the text at
        // (24, 8).
        val densidad = Density(contexto)
        val rellenoH = with(densidad) { OverlayAlAire.rellenoHorizontal.roundToPx() }
        val rellenoV = with(densidad) { OverlayAlAire.rellenoVertical.roundToPx() }
        val medido = medirTexto(contexto, texto)
        // Total size is the text plus padding on both sides, and the padding doubles as the text's
        // origin inside the pill.
        return TextoDispuesto(
            medido.size.width + rellenoH * 2,
            medido.size.height + rellenoV * 2,
            rellenoH,
            rellenoV,
            medido.size.width,
            medido.size.height,
        )
    }

    /** Píldora de texto rasterizada al tamaño que fija [disponerTexto]. */
    fun bitmapTexto(contexto: Context, texto: String): Bitmap {
        val disposicion = disponerTexto(contexto, texto)
        val bitmap = Bitmap.createBitmap(disposicion.ancho, disposicion.alto, Bitmap.Config.ARGB_8888)

        // Misma medida que la de disponerTexto, así el texto cae en su caja.
        val layout = medirTexto(contexto, texto)

        // Left-to-right is fixed here as in medirTexto, so the measured layout and the drawing
        // agree.
        CanvasDrawScope().draw(
            density = Density(contexto),
            layoutDirection = LayoutDirection.Ltr,
            canvas = Canvas(android.graphics.Canvas(bitmap)),
            size = Size(disposicion.ancho.toFloat(), disposicion.alto.toFloat()),
        ) {
            drawText(
                layout,
                color = esquemaLivestudio.onSurface,
                topLeft = Offset(disposicion.x.toFloat(), disposicion.y.toFloat()),
            )
        }

        return bitmap
    }

    /** Mide el texto con el estilo del overlay al aire. */
    private fun medirTexto(contexto: Context, texto: String): TextLayoutResult {
        // A fresh measurer is built on every call, so bitmapTexto measures twice with identical
        // inputs and gets the same size both times.
        val medidor =
            TextMeasurer(
                createFontFamilyResolver(contexto),
                Density(contexto),
                LayoutDirection.Ltr
            )
        return medidor.measure(
            text = AnnotatedString(texto),
            style = OverlayAlAire.texto,
        )
    }

    /**
     * Píldora de [bitmapTexto] dibujada en un cuadro de [ancho]×[alto], separada
     * de la esquina superior izquierda por el margen [Espacio.xxl].
     */
    fun bitmapTextoEnElCuadro(contexto: Context, texto: String, ancho: Int, alto: Int): Bitmap {
        // Sizes are clamped to at least 1 px because createBitmap rejects zero or negative
        // dimensions.
        val cuadro =
            Bitmap.createBitmap(
                ancho.coerceAtLeast(1),
                alto.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888,
            )
        // The pill keeps its own size. Any part past the frame's right or bottom edge is clipped
        // by the bitmap canvas.
        val caja = bitmapTexto(contexto, texto).asImageBitmap()
        val densidad = Density(contexto)
        val margen = with(densidad) { Espacio.xxl.roundToPx() }

        CanvasDrawScope().draw(
            density = densidad,
            layoutDirection = LayoutDirection.Ltr,
            canvas = Canvas(android.graphics.Canvas(cuadro)),
            size = Size(ancho.toFloat(), alto.toFloat()),
        ) {
            drawImage(
                image = caja,
                dstOffset = IntOffset(margen, margen),
                filterQuality = FilterQuality.Medium,
            )
        }

        return cuadro
    }

    fun disponerImagen(contexto: Context, nombre: String, ancho: Int, alto: Int): ImagenDispuesta {
        val drawable = dibujable(contexto, nombre)
        // A missing drawable gives an empty draw box, which bitmapImagen treats as nothing to
        // paint.
        return if (drawable == null) {
            ImagenDispuesta(ancho, alto, 0, 0, 0, 0)
        } else {
            val caja = ajusteCentrado(drawable.intrinsicWidth, drawable.intrinsicHeight, ancho, alto)
            ImagenDispuesta(ancho, alto, caja.x, caja.y, caja.ancho, caja.alto)
        }
    }

    /**
     * Un drawable de la app centrado en un cuadro de [ancho]×[alto], escalado
     * para caber entero con su relación de aspecto.
     */
    fun bitmapImagen(contexto: Context, nombre: String, ancho: Int, alto: Int): Bitmap {
        val bitmap =
            Bitmap.createBitmap(
                ancho.coerceAtLeast(1), alto.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888,
            )
        // An unknown name returns the transparent frame rather than failing.
        val drawable = dibujable(contexto, nombre) ?: return bitmap

        val disposicion = disponerImagen(contexto, nombre, ancho, alto)
        // Drawables with no intrinsic size report -1, which ajusteCentrado turns into an empty
        // box.
        if (disposicion.anchoDibujo <= 0 || disposicion.altoDibujo <= 0) return bitmap

        // El drawable se rasteriza ya a su tamaño de salida y luego se pinta en el cuadro.
        val imagenDibujada = rasterizar(
            drawable = drawable,
            ancho = disposicion.anchoDibujo,
            alto = disposicion.altoDibujo,
        )

        CanvasDrawScope().draw(
            density = Density(contexto),
            layoutDirection = LayoutDirection.Ltr,
            canvas = Canvas(android.graphics.Canvas(bitmap)),
            size = Size(disposicion.ancho.toFloat(), disposicion.alto.toFloat()),
        ) {
            drawImage(
                image = imagenDibujada,
                dstOffset = IntOffset(disposicion.x, disposicion.y),
                filterQuality = FilterQuality.Medium,
            )
        }

        return bitmap
    }

    private fun dibujable(contexto: Context, nombre: String): Drawable? {
        // getIdentifier returns 0 when no drawable resource has that name.
        val id = contexto.resources.getIdentifier(nombre, "drawable", contexto.packageName)
        return if (id == 0) null else ResourcesCompat.getDrawable(contexto.resources, id, null)
    }

    private fun rasterizar(
        drawable: Drawable,
        ancho: Int,
        alto: Int,
    ): ImageBitmap {
        val bitmap =
            Bitmap.createBitmap(
                ancho.coerceAtLeast(1), alto.coerceAtLeast(1),
                Bitmap.Config.ARGB_8888,
            )
        // Bounds match the bitmap so the drawable fills it. The aspect ratio was already kept when
        // the size was chosen.
        drawable.setBounds(0, 0, bitmap.width, bitmap.height)
        drawable.draw(android.graphics.Canvas(bitmap))
        return bitmap.asImageBitmap()
    }

    /** Geometría de un rectángulo en px de lienzo: origen y tamaño. */
    private class Caja(val x: Int, val y: Int, val ancho: Int, val alto: Int)

    /**
     * Cómo entra una imagen de `w×h` a un cuadro de [ancho]×[alto] con
     * `object-fit:contain`: escalada para caber entera (con la misma relación de
     * aspecto) y centrada. Devuelve origen (x,y) y tamaño (ancho,alto) en enteros
     * listos para pintar.
     */
    private fun ajusteCentrado(w: Int, h: Int, ancho: Int, alto: Int): Caja {
        /**
         * For example, 400×200 into 300×300 gives escala = min(0.75, 1.5) = 0.75, so the image
         * becomes 300×150 with its origin at (0, 75).
         */
        if (w <= 0 || h <= 0) return Caja(0, 0, 0, 0)
        val escala = minOf(ancho.toFloat() / w, alto.toFloat() / h)
        val dw = (w * escala).roundToInt()
        val dh = (h * escala).roundToInt()
        /**
         * Integer division drops an odd leftover pixel, so the extra one ends up on the right or
         * bottom.
         */
        return Caja((ancho - dw) / 2, (alto - dh) / 2, dw, dh)
    }
}
