/*
 * Implements the image contract with BitmapFactory. dimensiones reads only header bounds,
 * allocating no pixels; escalar reuses it to pick a decode sample size from the larger target
 * side, resizes to the exact size with filtering, encodes PNG and recycles each bitmap after use.
 */
package dev.lanrorel.livestudio.data.logo

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import dev.lanrorel.livestudio.core.MuestreoDeLaImagen
import java.io.ByteArrayOutputStream

class CodificadorDeImagenAndroid : CodificadorDeImagen {

    override fun dimensiones(bytes: ByteArray): Dimensiones? {
        if (bytes.isEmpty()) return null
        val opciones = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opciones)
        // A bounds-only decode yields no bitmap, so a failed parse shows up as non-positive sizes.
        if (opciones.outWidth <= 0 || opciones.outHeight <= 0) return null
        return Dimensiones(opciones.outWidth, opciones.outHeight)
    }

    override fun escalar(bytes: ByteArray, ancho: Int, alto: Int): ByteArray? {
        if (bytes.isEmpty() || ancho <= 0 || alto <= 0) return null
        val original = BitmapFactory.decodeByteArray(
            bytes, 0, bytes.size, opcionesDeMuestreo(bytes, ancho, alto),
        ) ?: return null
        val escalada = Bitmap.createScaledBitmap(original, ancho, alto, true)
        // When the size already matches, createScaledBitmap may return the same bitmap; recycling
        // it then would break the compress below.
        if (escalada !== original) original.recycle()
        val salida = ByteArrayOutputStream()
        // PNG is lossless, so the quality argument 100 has no effect.
        val comprimio = escalada.compress(Bitmap.CompressFormat.PNG, 100, salida)
        escalada.recycle()
        return if (comprimio) salida.toByteArray() else null
    }

    /**
     * Submuestreo al decodificar: evita cargar el original entero
     * cuando el destino es más chico.
     */
    private fun opcionesDeMuestreo(bytes: ByteArray, ancho: Int, alto: Int) =
        BitmapFactory.Options().apply {
            val medida = dimensiones(bytes)
            inSampleSize = MuestreoDeLaImagen.para(
                medida?.ancho ?: 0,
                medida?.alto ?: 0,
                maxOf(ancho, alto),
            )
        }
}
