package dev.lanrorel.livestudio.ui.cuenta

/** Resultado del inicio de sesión con Facebook, convertido a un tipo local de la app. */
sealed interface ResultadoDeFacebook {
    /** El operador completó el flujo y el SDK entregó el token de acceso de la sesión. */
    data class Conectado(val token: String) : ResultadoDeFacebook

    /** El operador cerró la pantalla de Facebook sin continuar. */
    data object Cancelado : ResultadoDeFacebook

    /** El flujo no terminó con un token; el motivo describe el fallo. */
    data class Error(val motivo: String) : ResultadoDeFacebook
}
