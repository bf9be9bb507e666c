package dev.lanrorel.livestudio.estudio

/**
 * Desde dónde le toca arrancar a la previa.
 */
enum class DisparoDeLaPrevia {
    /**
     * Swapping these two swaps their ordinals and their compareTo order.
     */
    ON_START,
    SUPERFICIE,
}
