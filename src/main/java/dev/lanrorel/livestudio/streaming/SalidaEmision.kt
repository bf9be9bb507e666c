package dev.lanrorel.livestudio.streaming

import dev.lanrorel.livestudio.core.StreamEndpoint

/** Una salida al aire: un nombre legible, su endpoint y, si hay, el enlace de consumo. */
data class SalidaEmision(
    val nombre: String,
    val endpoint: StreamEndpoint,
    /** URL de consumo; null = sin enlace. */
    val enlace: String? = null,
)
