package dev.lanrorel.livestudio.ui.biblioteca.equipos

import dev.lanrorel.livestudio.data.PaletaDeEquipos

/**
 * Proyección mínima de una liga (id, nombre y un color fijo como acento).
 *
 * @param id Identificador de la liga.
 * @param nombre Nombre mostrado de la liga.
 * @param colorPorOrden Color fijo de la liga.
 */
data class LigaParaElEquipo(
    val id: String,
    val nombre: String,
    val colorPorOrden: Int = PaletaDeEquipos.colorPara(0),
)
