package dev.lanrorel.livestudio.core

/**
 * Las líneas del cuadro contra las que el imán puede pegar un elemento. El
 * cuadro vive normalizado (0 a 1, ver [LugarEnElCuadro]), y estas líneas en
 * esa misma medida.
 */
data class GuiasDelSnap(
    /** Líneas que reparten el ancho del cuadro: del borde, del margen, el centro. */
    val verticales: List<Float>,
    /** Las mismas, para el alto del cuadro. */
    val horizontales: List<Float>,
) {
    /**
     * `con` only appends, so a list can repeat values and can pass 1 if some lugar isn't bounded.
     * `nuevas` compares whole guides, so the same valor with another tipo counts as new.
     */
    companion object {
        /** Margen del área segura, separado de los bordes del cuadro. */
        const val MARGEN_SEGURO = 0.05f

        /**
         * Lo que mide siempre, en cualquier layout: los bordes, el margen
         * seguro y el centro.
         */
        val DEL_CUADRO = GuiasDelSnap(
            verticales = listOf(0f, MARGEN_SEGURO, 0.5f, 1f - MARGEN_SEGURO, 1f),
            horizontales = listOf(0f, MARGEN_SEGURO, 0.5f, 1f - MARGEN_SEGURO, 1f),
        )

        /** Las guías de `ahora`, sin repetir, que no estaban ya en `antes`. */
        fun nuevas(antes: List<GuiaDelSnap>, ahora: List<GuiaDelSnap>): List<GuiaDelSnap> =
            ahora.distinct().filter { guia -> guia !in antes }

        /** [DEL_CUADRO] más los bordes y el centro de cada uno de los otros lugares. */
        fun con(losOtros: List<LugarEnElCuadro>): GuiasDelSnap = GuiasDelSnap(
            verticales = DEL_CUADRO.verticales + losOtros.flatMap { listOf(it.x, it.x + it.ancho / 2f, it.x + it.ancho) },
            horizontales = DEL_CUADRO.horizontales + losOtros.flatMap { listOf(it.y, it.y + it.alto / 2f, it.y + it.alto) },
        )
    }
}
