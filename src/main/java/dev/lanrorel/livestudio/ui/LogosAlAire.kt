package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas

import androidx.core.content.res.ResourcesCompat

import java.io.File

/**
 * Carga el escudo de un equipo como [Bitmap] para usarlo en el lienzo nativo del streaming.
 *
 * Lee la imagen del almacenamiento interno (`filesDir`). Si el nombre no corresponde a un archivo,
 * cae a un `drawable` del proyecto con ese nombre.
 */
object LogosAlAire {

    /**
     * Decodifica el escudo [nombre]. Prueba primero el archivo del almacenamiento interno y, si no
     * hay, el `drawable` homónimo empaquetado. `null` si no corresponde a ninguna imagen.
     */
    fun cargar(contexto: Context, nombre: String?): Bitmap? {
        if (nombre.isNullOrBlank()) return null
        // Primero el archivo del almacenamiento interno.
        val archivo = File(contexto.filesDir, nombre)
        // isFile is false for directories and missing paths, so those skip straight to the
        // drawable lookup.
        if (archivo.isFile) {
            // If decoding fails and returns null, the code falls through to the drawable instead
            // of giving up.
            BitmapFactory.decodeFile(archivo.absolutePath)?.let { return it }
        }
        // Sin archivo local: cae a un drawable empaquetado con ese nombre, si existe.
        val idDrawable = contexto.resources.getIdentifier(nombre, "drawable", contexto.packageName)
        // getIdentifier returns 0 when no drawable has this name.
        if (idDrawable != 0) {
            // Se rasteriza el drawable a su tamaño intrínseco (al menos 1x1 px).
            val dibujo = ResourcesCompat.getDrawable(contexto.resources, idDrawable, null) ?: return null
            // Drawables without an intrinsic size report -1; clamping to 1 keeps createBitmap from
            // rejecting a zero or negative size.
            val ancho = dibujo.intrinsicWidth.coerceAtLeast(1)
            val alto = dibujo.intrinsicHeight.coerceAtLeast(1)
            val bitmap = Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888)
            dibujo.setBounds(0, 0, ancho, alto)
            dibujo.draw(Canvas(bitmap))
            return bitmap
        }
        return null
    }

}
