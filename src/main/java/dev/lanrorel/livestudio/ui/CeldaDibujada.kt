package dev.lanrorel.livestudio.ui

/** Lo que ocupó cada celda de la grilla al dibujarse. */
data class CeldaDibujada(
    val pieza: Pieza,
    val texto: String,
    val x: Int,
    val y: Int,
    val ancho: Int,
    val alto: Int
) {
    /**
     * Edges are exclusive. For example, x = 10 and ancho = 5 give derecha = 15.
     */
    val derecha: Int get() = x + ancho
    val abajo: Int get() = y + alto
}
