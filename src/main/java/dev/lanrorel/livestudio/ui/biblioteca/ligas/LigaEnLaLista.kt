package dev.lanrorel.livestudio.ui.biblioteca.ligas

/**
 * Una liga tal como se muestra en la lista: su id, el nombre, una línea de
 * detalle y el nombre que se lee en voz alta.
 */
data class LigaEnLaLista(
    val id: String,
    val nombre: String,
    val detalle: String,
    val nombreAccesible: String,
)
