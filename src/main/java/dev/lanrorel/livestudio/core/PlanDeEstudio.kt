package dev.lanrorel.livestudio.core

/**
 * Qué hacer con los destinos marcados: a qué destinos de red se emite y si se
 * graba.
 */
data class PlanDeEstudio(
    val destinosDeRed: List<Destino>,
    val grabar: Boolean,
) {
    val emite get() = destinosDeRed.isNotEmpty()
    /**
     * Recording with no network destinations still counts as doing something.
     */
    val haceAlgo get() = emite || grabar
}
