package dev.lanrorel.livestudio.core.auth

/** Página de Facebook con la que se puede transmitir. */
data class ParPaginaFacebook(
    val id: String,
    val nombre: String,
    val foto: String? = null,
)
