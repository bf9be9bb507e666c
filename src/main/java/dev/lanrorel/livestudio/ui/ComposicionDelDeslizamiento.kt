package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/** El deslizamiento: el saliente se va por la izquierda y el entrante entra por la derecha. */
internal object ComposicionDelDeslizamiento : ComposicionDeTransicion {
    override fun componer(lienzo: Canvas, saliente: Bitmap?, entrante: Bitmap?, progreso: Float, pincel: Paint) {
        val ancho = lienzo.width
        // On a 1000-px canvas at progreso 0.5, the saliente is drawn at x = -500 and the entrante
        // at x = 500.
        val avance = ancho * progreso
        saliente?.let { lienzo.drawBitmap(it, -avance, 0f, pincel) }
        entrante?.let { lienzo.drawBitmap(it, ancho - avance, 0f, pincel) }
    }
}
