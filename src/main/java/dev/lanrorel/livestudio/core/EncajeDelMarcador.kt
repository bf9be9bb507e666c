package dev.lanrorel.livestudio.core

import kotlin.math.roundToInt

/** Cómo se acomoda el marcador dentro de su caja. */
object EncajeDelMarcador {

    /**
     * Encaja una imagen de [anchoNatural]x[altoNatural] entera dentro de una caja de
     * [anchoCaja]x[altoCaja], sin deformarla y centrada.
     *
     * Un encaje vacío si la imagen todavía no tiene tamaño.
     */
    fun en(anchoNatural: Int, altoNatural: Int, anchoCaja: Int, altoCaja: Int): Encaje {
        // Una caja sin tamaño se toma como de 1 para no dividir por cero.
        val caja = (anchoCaja).coerceAtLeast(1) to (altoCaja).coerceAtLeast(1)
        // This check runs before the scale, whose divisions need positive natural sizes.
        if (anchoNatural <= 0 || altoNatural <= 0) return Encaje(0, 0, 0, 0)
        // La escala menor deja la imagen entera dentro de la caja.
        val escala = minOf(
            caja.first.toFloat() / anchoNatural,
            caja.second.toFloat() / altoNatural,
        )
        // Example: 1920x1080 into 400x400 gives scale 0.2083, size 400x225 and offset (0, 87).
        // coerceIn keeps rounding inside the box and at least 1 pixel.
        val ancho = (anchoNatural * escala).roundToInt().coerceIn(1, caja.first)
        val alto = (altoNatural * escala).roundToInt().coerceIn(1, caja.second)
        return Encaje(ancho, alto, (caja.first - ancho) / 2, (caja.second - alto) / 2)
    }
}
