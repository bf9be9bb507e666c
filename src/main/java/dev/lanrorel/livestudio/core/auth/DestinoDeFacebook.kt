package dev.lanrorel.livestudio.core.auth

/** A dónde ir en vivo con Facebook: el perfil del usuario o una de sus páginas. */
sealed interface DestinoDeFacebook {
    /** El propio perfil. */
    data object Perfil : DestinoDeFacebook

    /** Una página del usuario. */
    data class Pagina(val id: String, val nombre: String) : DestinoDeFacebook
}
