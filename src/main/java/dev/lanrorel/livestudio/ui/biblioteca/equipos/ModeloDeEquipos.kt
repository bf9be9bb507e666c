package dev.lanrorel.livestudio.ui.biblioteca.equipos

/** Lo que muestra la lista: los equipos. */
data class ModeloDeEquipos(val equipos: List<EquipoEnLaLista>)
