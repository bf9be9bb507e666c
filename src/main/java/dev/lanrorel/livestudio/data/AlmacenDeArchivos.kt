/*
 * Declares byte-level file access by name: write, read, check and delete, where read may return
 * null.
 */
package dev.lanrorel.livestudio.data

import java.io.IOException

/**
 * Acceso mínimo a archivos por nombre.
 */
interface AlmacenDeArchivos {
    fun escribir(nombre: String, bytes: ByteArray)

    @Throws(IOException::class)
    fun leer(nombre: String): ByteArray?

    fun existe(nombre: String): Boolean
    fun borrar(nombre: String)
}
