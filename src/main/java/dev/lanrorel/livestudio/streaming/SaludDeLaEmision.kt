package dev.lanrorel.livestudio.streaming

/**
 * Salud de la emisión para el directo: tiempo al aire, bitrate y FPS. Los datos que no se
 * conocen quedan nulos.
 */
data class SaludDeLaEmision(
    val segundosAlAire: Long = 0,
    val bitrateBps: Long? = null,
    val fps: Int? = null,
) {
    /** ¿Hay algún dato que pintar? */
    val hayDatos: Boolean get() = segundosAlAire > 0 || bitrateBps != null || fps != null

    /** Qué datos faltan. */
    val faltantes: List<DatoDelDirecto>
        get() = buildList {
            // segundosAlAire is never listed: it defaults to 0, not null.
            if (bitrateBps == null) add(DatoDelDirecto.BITRATE)
            if (fps == null) add(DatoDelDirecto.FPS)
        }
}
