package dev.lanrorel.livestudio.core.auth

/** El canje de un código: el token entregado o el motivo del rechazo. */
sealed interface ResultadoToken {
    data class Exito(
        val accessToken: String,
        val refreshToken: String?,
        val expiraEnSegundos: Long?,
        val tipo: String?,
    ) : ResultadoToken

    data class Error(val mensaje: String) : ResultadoToken
}
