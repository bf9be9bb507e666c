package dev.lanrorel.livestudio.estudio

/**
 * Cómo tratar un cambio en la forma de salida.
 */
enum class DecisionDeLaForma {
    /**
     * Reordering these constants changes their ordinals and compareTo results.
     */
    REHACER_AHORA,
    APLICAR_SIN_PREPARAR,
    DIFERIR,
    NADA,
}
