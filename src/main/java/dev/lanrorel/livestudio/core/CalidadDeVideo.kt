package dev.lanrorel.livestudio.core

import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * Tope de calidad de video del encoder.
 *
 * Los valores son la base en orientación horizontal; [bitratePara] ajusta el bitrate al tamaño real del cuadro.
 */
enum class CalidadDeVideo(
    val anchoHorizontal: Int,
    val altoHorizontal: Int,
    val bitrateBps: Int,
) {
    ALTA(anchoHorizontal = 1920, altoHorizontal = 1080, bitrateBps = 6_000_000),
    MEDIA(anchoHorizontal = 1280, altoHorizontal = 720, bitrateBps = 4_000_000),
    BAJA(anchoHorizontal = 854, altoHorizontal = 480, bitrateBps = 2_000_000),
    ;

    /**
     * Bitrate destino para la resolución del video real, proporcional al área.
     *
     * @param ancho ancho del cuadro final, ya con la orientación aplicada.
     * @param alto alto del cuadro final, ya con la orientación aplicada.
     */
    fun bitratePara(
        ancho: Int,
        alto: Int,
    ): Int {
        val areaNominal = (anchoHorizontal.toLong() * altoHorizontal).coerceAtLeast(1L)
        // A zero or negative dimension counts as area 1, which avoids a zero divisor, and then
        // falls to the floor bitrate.
        val area = (ancho.toLong() * alto).coerceAtLeast(1L)
        // The product is computed in Long because area is a Long. MEDIA at 640x360 gives 4,000,000
        // * 230400 / 921600 = 1,000,000.
        val proporcionado = (bitrateBps * area / areaNominal).toInt()
        // Frames larger than the nominal size never get more than the nominal bitrate.
        return proporcionado.coerceIn(BITRATE_MINIMO_BPS, bitrateBps)
    }

    companion object {
        /** Piso del bitrate proporcionado. */
        const val BITRATE_MINIMO_BPS: Int = 1_000_000

        /**
         * Calidad predeterminada: 720p.
         */
        val POR_DEFECTO = MEDIA
    }
}
