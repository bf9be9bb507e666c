package dev.lanrorel.livestudio.estudio

import android.graphics.Bitmap

import dev.lanrorel.livestudio.ui.TransicionDeEscena

/** Cuadro de la transición en el índice dado. */
internal fun TransicionDeEscena.cuadroDeslizado(indice: Int): Bitmap = cuadroDelIndice(indice)
