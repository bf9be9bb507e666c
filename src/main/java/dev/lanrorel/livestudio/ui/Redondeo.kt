package dev.lanrorel.livestudio.ui

/** Qué lado de la caja recibe el radio. */
enum class Redondeo {
    /**
     * Reordering these constants changes their ordinal values.
     */
    NINGUNO,
    IZQUIERDA,
    DERECHA,
    AMBOS,
}
