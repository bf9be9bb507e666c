package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.RectF

import androidx.annotation.VisibleForTesting

import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.CarruselEnElTiempo
import dev.lanrorel.livestudio.core.PasoDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Movimiento

/**
 * Dibuja el carrusel en un bitmap de destino, cuadro a cuadro, reusando las imágenes
 * ya decodificadas. Si nada cambió desde el último cuadro, devuelve el mismo bitmap.
 */
internal class LienzoDelCarrusel(private val medios: MediosDelCarrusel) {

    // Se alterna entre dos destinos del mismo tamaño.
    private var destinos: List<Bitmap> = emptyList()
    private var siguienteDestino = 0
    private var ultimoCuadro: Bitmap? = null

    // Filtra las imágenes al escalarlas.
    private val pincel = Paint(Paint.FILTER_BITMAP_FLAG)
    private val area = RectF()

    /** Imágenes pintadas en el último cuadro. */
    private var ultimosDibujados: List<Bitmap> = emptyList()
    private val memorias = MemoriaDeBitmaps()

    fun cuadro(carrusel: Carrusel, msTranscurridos: Long, ancho: Int, alto: Int): Bitmap? {
        // No frame is built for a zero or negative size or an empty carousel; callers get null.
        if (ancho <= 0 || alto <= 0 || carrusel.imagenes.isEmpty()) return null
        val paso = CarruselEnElTiempo.paso(
            cantidad = carrusel.imagenes.size,
            intervaloMs = carrusel.intervaloMs,
            transicionMs = Movimiento.transicionDelCarrusel.toLong(),
            msTranscurridos = msTranscurridos,
        )
        // Decoding happens here, in placement order, so more than IMAGENES_EN_MEMORIA distinct
        // images in one frame evicts and recycles the earliest.
        val colocaciones = CuadroDelCarrusel.colocaciones(carrusel, paso, ancho, alto) { nombre ->
            dibujoDe(nombre, ancho, alto)?.let { Medida(it.width, it.height) }
        }
        if (colocaciones.isEmpty()) return null
        val anterior = ultimoCuadro
        // Same placements at the same size means the pixels would match, so the last bitmap is
        // returned without repainting.
        if (colocaciones == ultimasColocaciones && anterior != null &&
            anterior.width == ancho && anterior.height == alto
        ) {
            return anterior
        }
        // With two alternating destinations, the bitmap returned last time is never the one being
        // painted now.
        val destino = destinoDe(ancho, alto)
        with(Canvas(destino)) {
            // Un destino reutilizado conserva el cuadro anterior: se limpia antes de pintar.
            drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR)
            clipRect(0f, 0f, ancho.toFloat(), alto.toFloat())

            val dibujados = ArrayList<Bitmap>(colocaciones.size)
            colocaciones.forEach { colocada ->
                val imagen = memorias[colocada.nombre] ?: return@forEach
                dibujados += imagen
                area.set(
                    colocada.izquierda,
                    colocada.arriba,
                    colocada.izquierda + colocada.ancho,
                    colocada.arriba + colocada.alto,
                )
                drawBitmap(imagen, null, area, pincel)
            }
            ultimosDibujados = dibujados
            ultimoCuadro = destino
            ultimasColocaciones = colocaciones
            return destino
        }
    }
    private var ultimasColocaciones: List<ImagenColocada> = emptyList()

    /** Indica si alguna imagen del último cuadro ya fue reciclada. */
    @VisibleForTesting
    internal fun algunDibujadoReciclado(): Boolean = ultimosDibujados.any { it.isRecycled }

    private fun dibujoDe(nombre: String, ancho: Int, alto: Int): Bitmap? {
        // Reading the access-ordered cache marks the image as most recently used.
        memorias[nombre]?.let { return it }
        val imagen = medios.decodificar(nombre, ancho, alto) ?: return null
        memorias[nombre] = imagen
        return imagen
    }

    private fun destinoDe(ancho: Int, alto: Int): Bitmap {
        val actual = destinos.firstOrNull()
        if (actual == null || actual.width != ancho || actual.height != alto) {
            destinos = List(IMAGENES_EN_MEMORIA) {
                Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888)
            }
            siguienteDestino = 0
            // New destinations invalidate the cached frame, so the next call repaints.
            ultimoCuadro = null
            ultimasColocaciones = emptyList()
        }
        return destinos[siguienteDestino].also {
            // With two destinations the index runs 0, 1, 0, 1.
            siguienteDestino = (siguienteDestino + 1) % destinos.size
        }
    }

    /** Caché en orden de uso; recicla la imagen que expulsa al pasar del límite. */
    private class MemoriaDeBitmaps : LinkedHashMap<String, Bitmap>(
        4,
        0.75f,
        true,
    ) {
        override fun removeEldestEntry(eldest: MutableMap.MutableEntry<String, Bitmap>?): Boolean {
            // Eviction runs after a put, so at most IMAGENES_EN_MEMORIA images stay decoded; the
            // dropped one is recycled at once.
            if (size <= IMAGENES_EN_MEMORIA) return false
            eldest?.value?.recycle()
            return true
        }
    }

    companion object {
        /** Intervalo entre cuadros. */
        const val CADENCIA_MS = 40L

        /** Imágenes decodificadas que se guardan, y destinos que se alternan. */
        const val IMAGENES_EN_MEMORIA = 2
    }
}
