package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint

/** Cómo se combinan dos fotogramas durante una transición. */
interface ComposicionDeTransicion {
    /**
     * Combina los fotogramas en [lienzo] según [progreso], dibujando con [pincel].
     *
     * [saliente] y [entrante] pueden ser nulos; el que falte no se dibuja.
     */
    fun componer(lienzo: Canvas, saliente: Bitmap?, entrante: Bitmap?, progreso: Float, pincel: Paint)
}
