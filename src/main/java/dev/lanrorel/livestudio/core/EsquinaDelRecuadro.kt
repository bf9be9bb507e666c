package dev.lanrorel.livestudio.core

/**
 * Las cuatro esquinas desde las que se agranda un recuadro.
 *
 * Cada una dice qué lados mueve: si mueve la izquierda, arrastrarla cambia la
 * X; si mueve la de arriba, cambia la Y.
 */
enum class EsquinaDelRecuadro(val mueveLaIzquierda: Boolean, val mueveLaArriba: Boolean) {
    SUPERIOR_IZQUIERDA(mueveLaIzquierda = true, mueveLaArriba = true),
    SUPERIOR_DERECHA(mueveLaIzquierda = false, mueveLaArriba = true),
    INFERIOR_IZQUIERDA(mueveLaIzquierda = true, mueveLaArriba = false),
    INFERIOR_DERECHA(mueveLaIzquierda = false, mueveLaArriba = false),
}
