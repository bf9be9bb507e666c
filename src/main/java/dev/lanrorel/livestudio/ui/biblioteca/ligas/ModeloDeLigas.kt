package dev.lanrorel.livestudio.ui.biblioteca.ligas

/** Lo que muestra la pantalla de ligas: la lista de ligas. */
data class ModeloDeLigas(val ligas: List<LigaEnLaLista>)
