/*
 * Stores a scoreboard style by enum name; unmatched text decodes as BARRA.
 */
package dev.lanrorel.livestudio.core

object EstiloMarcadorCodec {
    fun encode(estilo: EstiloMarcador): String = estilo.name

    fun decode(texto: String): EstiloMarcador =
        EstiloMarcador.entries.firstOrNull { it.name == texto } ?: EstiloMarcador.BARRA
}
