/*
 * Update state whose defaults are: nothing available, no text, still enabled.
 */
package dev.lanrorel.livestudio.ui.inicio

data class EstadoDeActualizacion(
    val disponible: Boolean = false,
    val texto: String? = null,
    val habilitado: Boolean = true,
)
