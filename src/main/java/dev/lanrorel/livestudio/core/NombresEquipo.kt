package dev.lanrorel.livestudio.core

/**
 * Nombre real del equipo para el overlay — normalización pura.
 */
object NombresEquipo {
    /** Textos de relleno por defecto de cada equipo. */
    const val LOCAL = "Local"
    const val VISITANTE = "Visitante"

    /**
     * Limpia el nombre tal como lo tenga el campo:
     * - eco exacto del relleno ("Local", sin importar mayúsculas) → cadena
     *   vacía, para que el overlay no lo pinte;
     * - relleno pegado al frente ("Local 26-0") → lo que sigue, recortado
     *   ("26-0").
     * Cualquier otro nombre se devuelve solo recortado.
     */
    fun real(nombre: String, relleno: String): String {
        val limpio = nombre.trim()
        return when {
            limpio.equals(relleno, ignoreCase = true) -> ""
            // The prefix is matched by characters, not whole words. Because limpio was trimmed,
            // the remainder after the prefix is never empty.
            limpio.length > relleno.length && limpio.startsWith(relleno, ignoreCase = true) ->
                limpio.substring(relleno.length).trim()
            else -> limpio
        }
    }
}
