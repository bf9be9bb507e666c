package dev.lanrorel.livestudio.core

/**
 * Dónde se empuña el marco de una capa: el [CENTRO], una de las cuatro esquinas o uno de los
 * cuatro lados.
 */
enum class Agarre {
    /**
     * Only the four LADO_ entries count as sides; esLado is false for CENTRO and for every corner.
     */
    CENTRO,
    ESQUINA_SUPERIOR_IZQUIERDA,
    ESQUINA_SUPERIOR_DERECHA,
    ESQUINA_INFERIOR_IZQUIERDA,
    ESQUINA_INFERIOR_DERECHA,
    LADO_SUPERIOR,
    LADO_INFERIOR,
    LADO_IZQUIERDO,
    LADO_DERECHO;

    /** Si el agarre es uno de los cuatro lados. */
    val esLado: Boolean get() = this == LADO_SUPERIOR || this == LADO_INFERIOR ||
        this == LADO_IZQUIERDO || this == LADO_DERECHO
}
