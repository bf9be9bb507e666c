package dev.lanrorel.livestudio.core

/**
 * Sentido en que se desplaza el slide.
 */
enum class SentidoDelSlide {
    /**
     * Two values, so a when over them needs no else branch.
     */
    IZQUIERDA_A_DERECHA,
    DERECHA_A_IZQUIERDA,
}
