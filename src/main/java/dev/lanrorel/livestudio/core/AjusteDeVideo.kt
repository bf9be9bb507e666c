package dev.lanrorel.livestudio.core

/**
 * Cálculos de la resolución de salida.
 */
object AjusteDeVideo {

    /**
     * Resolución nominal de la calidad elegida, ajustada a la orientación (ancho y alto se
     * intercambian si la salida no es horizontal).
     */
    fun tamanoNominal(calidad: CalidadDeVideo, orientacion: Orientacion): Pair<Int, Int> =
        if (orientacion.esHorizontal) {
            calidad.anchoHorizontal to calidad.altoHorizontal
        } else {
            calidad.altoHorizontal to calidad.anchoHorizontal
        }

    /** Escalones como fracciones del tamaño nominal: 1×, 0.75× y 0.5×. */
    private val ESCALAS: List<Pair<Int, Int>> = listOf(4 to 4, 3 to 4, 2 to 4)

    /**
     * Las resoluciones de salida, una por escalón de [ESCALAS] y del mayor al menor, con ancho y
     * alto redondeados a pares.
     */
    fun tamanosDeSalida(calidad: CalidadDeVideo, orientacion: Orientacion): List<Pair<Int, Int>> {
        // The list follows ESCALAS, so the first entry is always the full nominal size.
        val (ancho, alto) = tamanoNominal(calidad, orientacion)
        // Multiplying before dividing keeps 3/4 from truncating to zero. For example, a width of
        // 1366 gives 1024 at 3/4 and 683, rounded down to 682, at 2/4.
        return ESCALAS.map { (num, den) ->
            (par(ancho * num / den)) to (par(alto * num / den))
        }
    }

    /** Redondea al par más cercano hacia cero. */
    private fun par(valor: Int): Int = valor - (valor % 2)
}
