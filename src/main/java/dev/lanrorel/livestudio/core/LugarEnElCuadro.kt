package dev.lanrorel.livestudio.core

/**
 * Dónde vive un cuadro del mosaico: esquina arriba-izquierda y tamaño, todo
 * normalizado (0 a 1). Normalizado, no en píxeles, así el mismo layout se lee
 * igual en el celular grande y en el chico.
 */
data class LugarEnElCuadro(
    val x: Float,
    val y: Float,
    val ancho: Float,
    val alto: Float,
) {
    companion object {
        /** El lado más chico permitido: con esto el dedo siempre tiene dónde tocarlo. */
        const val LADO_MINIMO = 0.08f

        /** Punto de partida por defecto: centrado y de tamaño medio. */
        val CENTRADO = LugarEnElCuadro(x = 0.25f, y = 0.28f, ancho = 0.5f, alto = 0.28f)
    }

    /** Que quepa en el cuadro y no le baje de ese lado mínimo. */
    fun acotado(): LugarEnElCuadro {
        // Size is bounded first because the allowed x and y ranges depend on it.
        val anchoOk = ancho.coerceIn(LADO_MINIMO, 1f)
        val altoOk = alto.coerceIn(LADO_MINIMO, 1f)
        // For x = 0.9 and ancho = 0.3, x becomes 0.7 so the right edge stays at 1. An ancho of
        // 0.02 grows to 0.08.
        return LugarEnElCuadro(
            x = x.coerceIn(0f, 1f - anchoOk),
            y = y.coerceIn(0f, 1f - altoOk),
            ancho = anchoOk,
            alto = altoOk,
        )
    }
}
