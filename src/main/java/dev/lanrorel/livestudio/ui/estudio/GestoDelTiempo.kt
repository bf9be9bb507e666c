package dev.lanrorel.livestudio.ui.estudio

import kotlin.math.abs
import kotlin.math.roundToInt

// Convierte un arrastre en segundos y distingue un toque de un arrastre.

object GestoDelTiempo {
    private const val MILISEGUNDOS_POR_SEGUNDO = 1000L

    /** Dp de arrastre horizontal por segundo: ajuste fino. */
    const val DP_POR_SEGUNDO_FINO = 4f

    /** Dp de arrastre vertical por segundo: ajuste rápido. */
    const val DP_POR_SEGUNDO_RAPIDO = 1f

    /** Bajo esto, en ambos ejes, el gesto es un toque. */
    const val UMBRAL_DE_TOQUE_DP = 3f

    /**
     * For example, 8 dp horizontal and 2 dp vertical give 8/4 + 2/1 = 4 seconds. The sum rounds to
     * the nearest integer.
     */
    fun segundosDelArrastre(
        desplazamientoXPorDp: Float,
        desplazamientoYPorDp: Float,
    ): Int =
        (desplazamientoXPorDp / DP_POR_SEGUNDO_FINO + desplazamientoYPorDp / DP_POR_SEGUNDO_RAPIDO)
            .roundToInt()

    /** Adónde lleva el arrastre desde los segundos actuales, sin bajar de cero. */
    fun destino(
        segundosActuales: Int,
        desplazamientoXPorDp: Float,
        desplazamientoYPorDp: Float,
    ): Int = (segundosActuales + segundosDelArrastre(desplazamientoXPorDp, desplazamientoYPorDp))
        .coerceAtLeast(0)

    /**
     * Both axes must stay strictly under the threshold. Exactly 3 dp on either axis counts as a
     * drag.
     */
    fun esToque(
        desplazamientoXPorDp: Float,
        desplazamientoYPorDp: Float,
    ): Boolean = abs(desplazamientoXPorDp) < UMBRAL_DE_TOQUE_DP &&
        abs(desplazamientoYPorDp) < UMBRAL_DE_TOQUE_DP

    /** Minutos y segundos (M:SS); los valores negativos cuentan como cero. */
    fun texto(segundos: Int): String {
        val total = segundos.coerceAtLeast(0)
        // Minutes are not wrapped into hours, so 3725 gives 62:05.
        return "%d:%02d".format(total / 60, total % 60)
    }

    fun textoDeMilisegundos(ms: Long): String = texto((ms / MILISEGUNDOS_POR_SEGUNDO).toInt())
}
