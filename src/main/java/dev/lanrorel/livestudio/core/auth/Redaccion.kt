package dev.lanrorel.livestudio.core.auth

/** Tapa los secretos (tokens, verificadores) antes de mostrar o guardar un texto. */
object Redaccion {
    private const val MASCARA = "•••"

    /** Cada secreto no vacío, del más largo al más corto, queda como [MASCARA]. */
    fun ocultar(texto: String, secretos: List<String>): String =
        secretos.filter { it.isNotEmpty() }
            .sortedByDescending { it.length }
            .fold(texto) { acumulado, secreto -> acumulado.replace(secreto, MASCARA) }
}
