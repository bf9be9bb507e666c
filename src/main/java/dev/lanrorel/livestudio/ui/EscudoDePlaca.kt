package dev.lanrorel.livestudio.ui

/** Un escudo colocado: su papel, la esquina superior izquierda y el lado del cuadrado. */
data class EscudoDePlaca(val papel: PapelDePlaca, val x: Int, val y: Int, val lado: Int) {
    /**
     * For example, x = 10 and lado = 40 give derecha = 50.
     */
    val derecha: Int get() = x + lado
    val abajo: Int get() = y + lado
}
