package dev.lanrorel.livestudio.estudio

/**
 * Qué hacer con el estudio cuando vuelve de segundo plano.
 */
enum class DecisionAlVolver {
    /**
     * Declaration order fixes each constant's ordinal, so reordering these changes it.
     */
    REANUDAR,
    VOLVER_A_COMPONER,
    NADA,
}
