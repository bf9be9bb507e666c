package dev.lanrorel.livestudio.ui

/**
 * Un renglón de la placa, ya en su sitio, en píxeles enteros.
 */
data class RenglonDePlaca(
    val papel: PapelDePlaca,
    val texto: String,
    val x: Int,
    val y: Int,
    val ancho: Int,
    val alto: Int,
) {
    /**
     * With x=10 and ancho=30 this gives 40. abajo works the same way with y and alto.
     */
    val derecha: Int get() = x + ancho
    val abajo: Int get() = y + alto
}
