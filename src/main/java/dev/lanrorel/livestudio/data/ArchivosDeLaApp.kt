/*
 * Stores files under one base directory and resolves every name against it. Reads and existence
 * checks accept only regular files, so a directory counts as absent.
 */
package dev.lanrorel.livestudio.data

import java.io.File
import java.io.IOException

/**
 * Implementación real, sobre un directorio base. Los nombres se resuelven relativos a él.
 */
class ArchivosDeLaApp(private val directorioBase: File) : AlmacenDeArchivos {
    override fun escribir(nombre: String, bytes: ByteArray) {
        val archivo = File(directorioBase, nombre)
        // Creates missing parent folders first, so nested names like "a/b.bin" can be written.
        archivo.parentFile?.mkdirs()
        archivo.writeBytes(bytes)
    }

    @Throws(IOException::class)
    override fun leer(nombre: String): ByteArray? {
        val archivo = File(directorioBase, nombre)
        return if (archivo.isFile) archivo.readBytes() else null
    }

    override fun existe(nombre: String): Boolean = File(directorioBase, nombre).isFile

    override fun borrar(nombre: String) {
        File(directorioBase, nombre).delete()
    }
}
