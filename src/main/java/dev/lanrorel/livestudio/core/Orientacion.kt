package dev.lanrorel.livestudio.core

/**
 * Orientación del cuadro de lo que el estudio empuja a Facebook.
 *
 * |               | ancho × alto | rotación |
 * |---------------|--------------|----------|
 * | horizontal    | 1280 × 720   | 0        |
 * | vertical      |  720 × 1280  | 90       |
 *
 * La vertical es la horizontal girada.
 */
enum class Orientacion(val ancho: Int, val alto: Int, val rotacion: Int) {
    HORIZONTAL(1280, 720, 0),
    VERTICAL(720, 1280, 90),
    ;

    /** Medidas de *cámara*: `ancho`/`alto` son los del cuadro ya orientado, y la cámara siempre va en landscape. */
    val anchoCamara get() = maxOf(ancho, alto)
    val altoCamara get() = minOf(ancho, alto)

    /**
     * A square frame would count as horizontal.
     */
    val esHorizontal get() = ancho >= alto

    /**
     * This toggles between the only two entries.
     */
    val laOtra get() = if (esHorizontal) VERTICAL else HORIZONTAL

    companion object {
        /** El modo con el que se enciende el estudio. */
        val POR_DEFECTO = HORIZONTAL
    }
}
