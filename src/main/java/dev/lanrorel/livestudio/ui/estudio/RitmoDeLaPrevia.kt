package dev.lanrorel.livestudio.ui.estudio

import kotlin.math.roundToInt

/**
 * Cuándo hay que pintar cada cuadro de la vista previa.
 *
 * Este reloj convierte el tiempo del vídeo en tiempo de ahora: el primer cuadro fija la base y cada cuadro puede pintarse cuando el reloj
 * lo alcance.
 */
object RitmoDeLaPrevia {

    /**
     * Converts µs to ns. For example, now 5_000_000_000 ns with a presentation time of 2_000_000
     * µs gives a base of 3_000_000_000 ns.
     */
    fun baseDeRenderNs(ahoraNs: Long, presentationTimeUs: Long): Long =
        ahoraNs - presentationTimeUs * 1_000L

    /**
     * This is the inverse of baseDeRenderNs, so the frame used as the base gets exactly the
     * current time as its mark.
     */
    fun marcaDeRenderNs(baseNs: Long, presentationTimeUs: Long): Long =
        baseNs + presentationTimeUs * 1_000L

    /** Lleva los grados a 0, 90, 180 o 270. */
    fun rotacionNormalizada(grados: Int): Int {
        val vuelta = ((grados % 360) + 360) % 360
        // Rounds to the nearest quarter turn, with halves rounding up. For example, -100 becomes
        // 260 and then 270, while 315 becomes 3.5 and then 4, which wraps to 0.
        return ((vuelta / 90f).roundToInt() % 4) * 90
    }
}
