package dev.lanrorel.livestudio.ui.estudio

import android.content.Context
import android.net.Uri
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import java.io.File

/**
 * # Copiar lo que se eligió
 *
 * Se trae el archivo entero a la biblioteca de medios del carrusel.
 */
object IngresoDeMedios {

    private const val EXTENSION = ".jpg"

    /**
     * Toma el archivo y devuelve su nombre, o `null` si no se pudo.
     *
     * El nombre lleva el momento y un número que sube mientras ese nombre
     * ya esté ocupado.
     *
     * El `try` abarca todo, a propósito: cualquier error devuelve `null`.
     */
    fun copiar(
        contexto: Context,
        medios: MediosDelCarrusel,
        uri: Uri,
        momentoMs: Long = System.currentTimeMillis(),
        semilla: Int = 0,
    ): String? = try {
        val carpeta = medios.rutaDe(nombrePara(momentoMs, semilla)).parentFile
        carpeta?.mkdirs()
        var numero = semilla
        var nombre = nombrePara(momentoMs, numero)
        // Both the library and the folder are checked, and the first free number wins. With 5000
        // ms and seed 0 already taken, the name is carrusel-5000-1.jpg.
        while (medios.existe(nombre) || File(carpeta, nombre).exists()) {
            numero += 1
            nombre = nombrePara(momentoMs, numero)
        }

        val destino = medios.rutaDe(nombre)
        val copiado = try {
            contexto.contentResolver.openInputStream(uri)?.use { entrada ->
                destino.outputStream().use { salida -> entrada.copyTo(salida) }
            } != null
        } catch (e: Throwable) {
            // A copy cut short also counts as failure, so the branch below deletes it.
            false
        }
        // A null stream and a zero-byte copy both count as failure.
        if (!copiado || destino.length() == 0L) {
            // Un archivo vacío no sirve: se borra.
            destino.delete()
            null
        } else {
            nombre
        }
    } catch (e: Throwable) {
        null
    }

    /**
     * momentoMs 5000 and semilla 2 give carrusel-5000-2.jpg.
     */
    fun nombrePara(momentoMs: Long, semilla: Int) = "carrusel-$momentoMs-$semilla$EXTENSION"
}
