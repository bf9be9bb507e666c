package dev.lanrorel.livestudio.core

/**
 * Dónde queda la imagen acomodada en la caja, en píxeles. [ancho]x[alto] es su tamaño visible
 * ya escalado; [x] e [y] son su esquina de arriba a la izquierda, relativa a la caja.
 */
data class Encaje(val ancho: Int, val alto: Int, val x: Int, val y: Int) {
    /** La proporción visible, ancho sobre alto. */
    val proporcion: Float get() = ancho.toFloat() / alto.toFloat()
}
