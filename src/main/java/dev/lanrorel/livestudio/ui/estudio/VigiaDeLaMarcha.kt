package dev.lanrorel.livestudio.ui.estudio

/**
 * Decide qué hacer cuando el vídeo está en marcha pero no llegan cuadros.
 */
object VigiaDeLaMarcha {

    /** Cada cuánto mira el vigía. */
    const val REVISION_MS = 100L

    /** Cuánto se aguanta sin que llegue un cuadro antes de marcar la espera. */
    const val UMBRAL_DE_LA_ESPERA_MS = 300L

    /** Cuánto corre el tiempo sin que llegue un cuadro antes de reintentar o pausar. */
    const val PLAZO_SIN_CUADRO_MS = 1_500L

    /**
     * @param enMarcha si el vídeo está reproduciéndose en este instante.
     * @param msSinCuadro lo que lleva callado el pintor.
     */
    fun estaEsperando(enMarcha: Boolean, msSinCuadro: Long): Boolean =
        enMarcha && msSinCuadro >= UMBRAL_DE_LA_ESPERA_MS

    /** @param reintentos los reintentos que ya se gastaron. */
    fun decidir(enMarcha: Boolean, msSinCuadro: Long, reintentos: Int): AccionDelVigia = when {
        // This check comes first, so a stopped video, or a silence shorter than the deadline,
        // never retries or pauses.
        !enMarcha || msSinCuadro < PLAZO_SIN_CUADRO_MS -> AccionDelVigia.NADA
        // Only one retry is given. For example, 1600 ms with 0 retries gives REINTENTAR, and with
        // 1 retry it gives PAUSAR.
        reintentos == 0 -> AccionDelVigia.REINTENTAR
        else -> AccionDelVigia.PAUSAR
    }

    enum class AccionDelVigia { NADA, REINTENTAR, PAUSAR }
}
