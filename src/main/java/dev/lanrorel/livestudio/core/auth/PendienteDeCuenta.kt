package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.Plataforma

/**
 * Intento de conexión de cuenta en curso: todo lo necesario para cerrar el ciclo
 * (el verificador PKCE viaja al canjear el código; el estado, para rechazar
 * respuestas ajenas).
 */
data class PendienteDeCuenta(
    val plataforma: Plataforma,
    val verifier: String,
    val state: String,
    /** La autorización falló; [detalle] lo describe. */
    val fallo: Boolean = false,
    val detalle: String = "",
)
