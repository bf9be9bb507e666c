/*
 * Saves a scene by its enum name; unmatched text decodes as EN_VIVO.
 */
package dev.lanrorel.livestudio.core

object EscenaCodec {
    fun encode(escena: Escena): String = escena.name

    fun decode(texto: String): Escena =
        Escena.entries.firstOrNull { it.name == texto } ?: Escena.EN_VIVO
}
