package dev.lanrorel.livestudio.core

/**
 * El zoom que el equipo ofrece: el rango entre el que se mueve, el nivel actual y los puntos
 * "redondos" donde detenerlo.
 *
 * Un equipo sin zoom queda con [ofrecido] en `false`. `minimo`/`maximo` dibujan la barra del
 * control de zoom; `aumentos` son las paradas.
 */
data class ZoomDelEquipo(
    val minimo: Float = SIN_ZOOM,
    val maximo: Float = SIN_ZOOM,
    val actual: Float = SIN_ZOOM,
    val aumentos: List<Float> = emptyList(),
) {
    /** Si el equipo ofrece más de un nivel (hay zoom para llevar con el dedo). */
    val ofrecido: Boolean get() = maximo > minimo

    /**
     * 1f is the neutral factor. With all defaults minimo equals maximo, so ofrecido is false.
     */
    companion object {
        /** Sin zoom: el punto de partida. */
        const val SIN_ZOOM = 1f
    }
}
