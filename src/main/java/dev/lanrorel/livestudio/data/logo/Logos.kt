package dev.lanrorel.livestudio.data.logo

import dev.lanrorel.livestudio.data.AlmacenDeArchivos
import dev.lanrorel.livestudio.data.GeneradorDeId
import java.io.IOException
import kotlin.jvm.Throws

/**
 * Los logos del usuario, guardados como PNG normalizado bajo
 * `logos/`. La referencia que se devuelve es el nombre relativo.
 */
class Logos(
    private val archivos: AlmacenDeArchivos,
    private val procesador: ProcesadorDeLogo,
    private val generadorDeId: GeneradorDeId = GeneradorDeId.aleatorio,
) {
    /** Importa los bytes crudos; null si no son procesables. */
    fun guardar(entrada: ByteArray): String? {
        val bytes = procesador.procesar(entrada) ?: return null
        // The result is a relative name such as "logos/<id>.png". That same string is what leer
        // and borrar expect.
        val nombre = "$CARPETA${generadorDeId.nuevo()}$EXTENSION"
        archivos.escribir(nombre, bytes)
        return nombre
    }

    /**
     * Declares the IOException so Java callers must handle it.
     */
    @Throws(IOException::class)
    fun leer(nombre: String): ByteArray? = archivos.leer(nombre)

    fun borrar(nombre: String) {
        archivos.borrar(nombre)
    }

    companion object {
        const val CARPETA = "logos/"
        const val EXTENSION = ".png"
    }
}
