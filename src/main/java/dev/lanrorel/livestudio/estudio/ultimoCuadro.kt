package dev.lanrorel.livestudio.estudio

import android.graphics.Bitmap

import dev.lanrorel.livestudio.ui.TransicionDeEscena

/** Último cuadro de la transición (t = 1). */
internal fun TransicionDeEscena.ultimoCuadro(): Bitmap = cuadro(1f)
