package dev.lanrorel.livestudio.data

/**
 * Los colores con los que se pintan los equipos que se arman sobre la marcha.
 */
object PaletaDeEquipos {

    /** Un cuerpo oscuro se lee con texto claro, uno claro con texto oscuro. */
    const val TEXTO_CLARO = 0xFFFFFFFF.toInt()
    const val TEXTO_OSCURO = 0xFF10141A.toInt()

    /** Luminancia a partir de la cual un color se considera claro. */
    private const val UMBRAL_DE_LUMINANCIA = 153

    /** Los colores, en orden. */
    val COLORES: List<Int> = listOf(
        0xFF30D977.toInt(),
        0xFF3B82F6.toInt(),
        0xFFFFB224.toInt(),
        0xFFE5484D.toInt(),
        0xFF22B8C8.toInt(),
        0xFFF08C2A.toInt(),
        0xFF8B5CF6.toInt(),
    )

    /** El índice del [orden]-ésimo equipo dado de alta, dando la vuelta al llegar al final. */
    fun indicePara(orden: Int): Int = ((orden % COLORES.size) + COLORES.size) % COLORES.size

    /** El color del [orden]-ésimo equipo dado de alta, dando la vuelta al llegar al final. */
    fun colorPara(orden: Int): Int = COLORES[indicePara(orden)]

    /**
     * Qué color de letra se lee sobre [color], según su luminancia percibida.
     */
    fun colorDeTexto(color: Int): Int =
        if (luminancia(color) > UMBRAL_DE_LUMINANCIA) TEXTO_OSCURO else TEXTO_CLARO

    private fun luminancia(color: Int): Int {
        // Masking with 0xFF after the shift drops the alpha byte and any sign bits that an
        // arithmetic shift carries in.
        val r = (color shr 16) and 0xFF
        val g = (color shr 8) and 0xFF
        val b = color and 0xFF
        // Weights sum to 1000, so the result stays in 0..255. For example, 0xFF3B82F6 gives
        // (59·299 + 130·587 + 246·114) / 1000 = 121, which gets light text.
        return (r * 299 + g * 587 + b * 114) / 1000
    }
}
