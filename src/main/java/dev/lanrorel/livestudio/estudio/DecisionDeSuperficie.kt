package dev.lanrorel.livestudio.estudio

/**
 * Si una superficie que cambió hay que recuperarla.
 */
internal enum class DecisionDeSuperficie {
    /**
     * Ordinals follow this order, so moving a constant changes its ordinal.
     */
    RECUPERAR,
    NADA,
}
