package dev.lanrorel.livestudio.streaming

/**
 * Cuenta los cuadros decodificados y codificados de la repetición y
 * cada tanto los resume en una [Muestra] con sus tasas por segundo.
 *
 * Va sincronizado porque las cuentas y la muestra pueden llegar
 * desde hilos distintos.
 *
 * @param reloj el instante en milisegundos, inyectable para que las
 *   pruebas manden sobre el tiempo en vez de esperarlo
 */
class ContadoresDeLaRepeticion(
    private val reloj: () -> Long,
) {

    /** Un resumen de lo contado desde la muestra anterior o desde que se arrancó. */
    data class Muestra(
        val segundos: Double,
        val cuadrosDecodificados: Int,
        val cuadrosCodificados: Int,
    ) {
        /** Cuadros decodificados por segundo. */
        val decodificadosPorSegundo: Int get() = tasa(cuadrosDecodificados)

        /** Cuadros codificados por segundo. */
        val codificadosPorSegundo: Int get() = tasa(cuadrosCodificados)

        /**
         * A zero or negative span gives 0 instead of dividing; e.g. 90 frames over 3.0 s gives 30.
         */
        private fun tasa(cuadros: Int): Int =
            if (segundos <= 0.0) 0 else (cuadros / segundos).toInt()
    }

    private var desde = reloj()
    private var decodificados = 0
    private var codificados = 0

    /** Pone a contar desde ahora, a cero las dos cuentas. */
    @Synchronized fun arrancar(ahora: Long = reloj()) {
        desde = ahora
        decodificados = 0
        codificados = 0
    }

    /** Anota cuadros decodificados; se ignoran cantidades no positivas. */
    @Synchronized fun cuadroDecodificado(cantidad: Int = 1) {
        if (cantidad > 0) decodificados += cantidad
    }

    /** Anota cuadros codificados; se ignoran cantidades no positivas. */
    @Synchronized fun cuadrosCodificados(cantidad: Int) {
        if (cantidad > 0) codificados += cantidad
    }

    /**
     * El resumen desde la muestra anterior, y recién ahí arranca de
     * nuevo — así cada vuelta cubre solo lo pasado. `null` si todavía
     * no pasó tiempo: no hay tasa con un denominador en cero.
     */
    @Synchronized fun muestra(ahora: Long = reloj()): Muestra? {
        val transcurrido = ahora - desde
        // A clock that stood still or went back returns null and keeps the counts, so they carry
        // into the next sample.
        if (transcurrido <= 0L) return null
        // Milliseconds to seconds: 1500 ms becomes 1.5.
        val resultado = Muestra(transcurrido / 1000.0, decodificados, codificados)
        desde = ahora
        decodificados = 0
        codificados = 0
        return resultado
    }
}
