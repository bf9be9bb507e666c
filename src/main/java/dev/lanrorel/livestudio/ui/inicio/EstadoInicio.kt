/*
 * Screen state holding only optional VolverAlPartido data, null by default.
 */
package dev.lanrorel.livestudio.ui.inicio

data class EstadoInicio(
    val volverAlPartido: VolverAlPartido? = null,
)
