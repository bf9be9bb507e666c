package dev.lanrorel.livestudio.ui.biblioteca

/** Datos de un equipo: su nombre, su nombre corto y sus colores. */
data class DatosDeEquipo(
    val nombre: String = "",
    val nombreCorto: String = "",
    val colorPrincipal: Int? = null,
    val colorSecundario: Int? = null,
)
