package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.Plataforma

/**
 * Resultado del login. [paginas] son las páginas de Facebook que acompañan a la
 * cuenta; por defecto queda vacía. [foto] es la foto de perfil de la cuenta
 * conectada y puede faltar.
 */
data class CuentaConectada(
    val plataforma: Plataforma,
    val nombre: String,
    val accessToken: String,
    val paginas: List<ParPaginaFacebook> = emptyList(),
    val foto: String? = null,
)
