package dev.lanrorel.livestudio.ui.inicio

/**
 * Datos para volver al partido: qué partido y quién juega.
 *
 * [detalle] es la línea secundaria lista para mostrar, ya formateada por quien arma el estado.
 */
data class VolverAlPartido(
    val detalle: String,
    val local: EscudoDelPartido,
    val visitante: EscudoDelPartido,
)
