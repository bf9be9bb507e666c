package dev.lanrorel.livestudio.core

/**
 * Una salida con su nombre, su estado de conexión y un enlace opcional.
 */
data class Salida(
    val nombre: String,
    val estado: EstadoConexion,
    val enlace: String? = null,
)
