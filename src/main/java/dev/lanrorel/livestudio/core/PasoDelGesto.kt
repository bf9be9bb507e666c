package dev.lanrorel.livestudio.core

/**
 * Un paso del gesto de mover/escalar: a dónde cae el lugar, el resultado del
 * snap y las medidas. Las cotas se ubican sobre el rectángulo de `resultado`.
 */
data class PasoDelGesto(
    val nuevoLugar: LugarEnElCuadro,
    val resultado: ResultadoDelSnap,
    val medidas: List<MedidaDelArrastre>,
) {
    /** Dónde dibujar las cotas en X: el centro del rectángulo pegado. */
    val centroXDeLasCotas: Float get() = resultado.lugar.x + resultado.lugar.ancho / 2f

    /** Dónde dibujar las cotas en Y: el centro del rectángulo pegado. */
    val centroYDeLasCotas: Float get() = resultado.lugar.y + resultado.lugar.alto / 2f
}
