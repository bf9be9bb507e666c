package dev.lanrorel.livestudio.core.auth

/** Cómo va la conexión de una plataforma. */
sealed interface EstadoDeCuenta {
    /** No hay cuenta conectada en esta plataforma. */
    data object SinConectar : EstadoDeCuenta

    /** Hay un login en curso. */
    data object Conectando : EstadoDeCuenta

    /** Cuenta conectada. */
    data class Conectada(val cuenta: CuentaConectada) : EstadoDeCuenta

    /** El login falló por [motivo]. */
    data class Error(val motivo: String) : EstadoDeCuenta
}
