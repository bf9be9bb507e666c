package dev.lanrorel.livestudio.ui

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import dev.lanrorel.livestudio.core.MuestreoDeLaImagen
import dev.lanrorel.livestudio.ui.estudio.IngresoDeMedios
import java.io.File

/**
 * Resuelve, valida y decodifica con tamaño acotado las imágenes de la carpeta
 * de medios para el carrusel. La app la construye con [enLaApp] sobre su raíz
 * de archivos privados.
 */
class MediosDelCarrusel(private val carpeta: File) {

    /** Archivo en disco de una referencia, aunque no exista aún. */
    fun rutaDe(nombre: String): File = File(carpeta, nombre)

    /** Una referencia sin `/`, `\` ni `..` que apunta a un archivo existente. */
    fun existe(nombre: String): Boolean =
        aceptable(nombre) && rutaDe(nombre).isFile

    /**
     * Decodifica acotado al lado mayor de [anchoMax]×[altoMax], conservando la
     * relación de aspecto, o `null` si [nombre] no existe o no es un mapa de
     * bits decodable. Nunca a tamaño completo sin downsampling.
     */
    fun decodificar(nombre: String, anchoMax: Int, altoMax: Int): Bitmap? {
        // Validating the name first keeps a reference with a separator or `..` from ever being
        // resolved against the folder.
        if (!existe(nombre)) return null
        val archivo = rutaDe(nombre)
        // Reading only the header gives the size for inSampleSize without allocating pixels. A
        // zero or negative size means the file is not decodable, so the result is null.
        val (ancho, alto) = dimensiones(archivo) ?: return null
        val muestras = BitmapFactory.Options().apply {
            // The larger of the two limits is the single bound for the longer side.
            inSampleSize = MuestreoDeLaImagen.para(ancho, alto, maxOf(anchoMax, altoMax))
            inPreferredConfig = Bitmap.Config.ARGB_8888
        }
        // Any throwable from decoding becomes null, the same result as BitmapFactory's own null
        // for data it cannot read.
        return runCatching { BitmapFactory.decodeFile(archivo.absolutePath, muestras) }.getOrNull()
    }

    /** Miniatura de [nombre] acotada a un cuadrado de [lado] px, o `null` como [decodificar]. */
    fun miniatura(nombre: String, lado: Int): Bitmap? = decodificar(nombre, lado, lado)

    /**
     * Copia a la carpeta los medios de [uris] y devuelve sus nombres en el orden de elección;
     * los que no se copian se omiten.
     */
    fun copiar(contexto: Context, uris: List<Uri>): List<String> {
        // The same moment for the whole batch; each copy also gets its index.
        val momento = System.currentTimeMillis()
        return uris.mapIndexedNotNull { indice, uri -> IngresoDeMedios.copiar(contexto, this, uri, momento, indice) }
    }

    private fun dimensiones(archivo: File): Pair<Int, Int>? {
        val cabecera = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeFile(archivo.absolutePath, cabecera)
        return if (cabecera.outWidth > 0 && cabecera.outHeight > 0) {
            cabecera.outWidth to cabecera.outHeight
        } else {
            null
        }
    }

    /**
     * File(nombre).name == nombre rejects anything the platform would split into path parts. "."
     * and ".." would name the folder itself or its parent.
     */
    private fun aceptable(nombre: String): Boolean =
        nombre.isNotBlank() &&
            !nombre.contains('/') &&
            !nombre.contains('\\') &&
            nombre != "." && nombre != ".." &&
            File(nombre).name == nombre

    companion object {
        /** Carpeta de medios bajo la raíz privada de la app. */
        const val CARPETA = "medios"

        fun enLaApp(archivosPrivados: File): MediosDelCarrusel =
            MediosDelCarrusel(File(archivosPrivados, CARPETA))
    }
}
