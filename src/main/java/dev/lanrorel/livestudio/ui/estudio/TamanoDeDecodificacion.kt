package dev.lanrorel.livestudio.ui.estudio

import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceAtMost

/**
 * A qué tamaño decodifica la vista previa.
 *
 * La escala es la misma en los dos ejes, así que el encoger preserva la proporción del archivo.
 */
object TamanoDeDecodificacion {

    /** Ancho y alto a los que pedir al decodificador el cuadro, o null si el archivo no tiene medidas o ya cabe en la caja tal cual viene. */
    fun de(
        anchoDelArchivoPx: Int,
        altoDelArchivoPx: Int,
        anchoDeLaCajaPx: Int,
        altoDeLaCajaPx: Int,
    ): Tamano? {
        if (anchoDelArchivoPx <= 0 || altoDelArchivoPx <= 0) return null
        // A zero or negative box counts as 1 px, so the scale stays positive.
        val anchoDeLaCaja = anchoDeLaCajaPx.coerceAtLeast(1)
        val altoDeLaCaja = altoDeLaCajaPx.coerceAtLeast(1)
        if (anchoDelArchivoPx <= anchoDeLaCaja && altoDelArchivoPx <= altoDeLaCaja) return null
        // Taking the smaller ratio keeps both axes inside the box. For example, 1920x1080 into a
        // 640x640 box gives a scale of 1/3 and a size of 640x360.
        val escala = minOf(anchoDeLaCaja.toDouble() / anchoDelArchivoPx, altoDeLaCaja.toDouble() / altoDelArchivoPx)
        return Tamano(
            anchoPx = enPar(anchoDelArchivoPx * escala, anchoDeLaCaja),
            altoPx = enPar(altoDelArchivoPx * escala, altoDeLaCaja),
        )
    }

    /** Redondea, acota entre 2 y el tope y baja al par más cercano si queda impar. */
    private fun enPar(valor: Double, tope: Int): Int {
        val píxeles = valor.roundToInt().coerceAtMost(tope).coerceAtLeast(2)
        // Odd values step down, so the result is never odd and never grows past the cap.
        return if (píxeles % 2 == 0) píxeles else píxeles - 1
    }

    data class Tamano(val anchoPx: Int, val altoPx: Int)
}
