package dev.lanrorel.livestudio.core.auth

/**
 * Lo que debe hacer el llamador para arrancar la conexion de una plataforma: abrir la
 * URL de autorización (YouTube), entrar por el SDK (Facebook) o avisar de que falta la
 * credencial. Lo decide el [FlujoDeCuenta].
 */
sealed interface InicioDeConexion {
    /** Faltan las credenciales de la app de esa plataforma. */
    data object FaltaCredencial : InicioDeConexion

    /** Entrar por el login del SDK de la plataforma. */
    data object PorSdk : InicioDeConexion

    /** Abrir esta URL en el navegador; el pedido ya quedó guardado. */
    data class Abrir(val url: String) : InicioDeConexion
}
