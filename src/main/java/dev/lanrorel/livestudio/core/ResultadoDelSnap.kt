package dev.lanrorel.livestudio.core

/**
 * El resultado de pegar un cuadro a las guías: el cuadro ya movido y las
 * guías que atrapó.
 */
data class ResultadoDelSnap(
    val lugar: LugarEnElCuadro,
    val guias: List<GuiaDelSnap> = emptyList(),
    /** Las guías a las que el cuadro se está acercando. */
    val acercandose: List<GuiaDelSnap> = emptyList(),
) {
    /** Valor de la primera guía vertical que atrapó. */
    val guiaVertical: Float? get() = guias.firstOrNull { it.eje == EjeDeLaGuia.VERTICAL }?.valor

    /** Valor de la primera guía horizontal que atrapó. */
    val guiaHorizontal: Float? get() = guias.firstOrNull { it.eje == EjeDeLaGuia.HORIZONTAL }?.valor

    /**
     * True when at least one guide was caught; guides only in acercandose do not count.
     */
    val pego: Boolean get() = guias.isNotEmpty()
}
