package dev.lanrorel.livestudio.ui.estudio

/**
 * Marcas de zoom que se muestran para el rango de la cámara.
 */
internal object MarcasDelZoom {
    /** Zoom sin aumento. */
    private const val REFERENCIA = 1.0f

    /** Marca de teleobjetivo. */
    private const val TELEOBJETIVO = 5.0f

    /**
     * Las marcas de un rango: el mínimo y, si caen por encima de él y dentro del máximo, 1,0 y 5,0, sin repetir y ordenadas.
     *
     * Devuelve una lista vacía si el rango no es finito, el mínimo no es positivo o el máximo no supera al mínimo.
     */
    fun paraElRango(minimo: Float, maximo: Float): List<Float> {
        if (!minimo.isFinite() || !maximo.isFinite() || minimo <= 0f || maximo <= minimo) return emptyList()
        return buildList {
            add(minimo)
            // The strict comparison skips a mark equal to the minimum, which is already added:
            // range 1.0 to 3.0 gives [1.0], range 0.5 to 10 gives [0.5, 1.0, 5.0].
            if (REFERENCIA > minimo && REFERENCIA <= maximo) add(REFERENCIA)
            if (TELEOBJETIVO > minimo && TELEOBJETIVO <= maximo) add(TELEOBJETIVO)
        }.distinct().sorted()
    }
}
