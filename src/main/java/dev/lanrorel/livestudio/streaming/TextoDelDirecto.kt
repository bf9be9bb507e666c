package dev.lanrorel.livestudio.streaming

import java.util.Locale

/**
 * Convierte cifras del directo (bits por segundo, cronómetro en segundos)
 * en texto legible: "1:05:26", "4 Mbps".
 *
 * Sin dependencia de Android: es aritmética de enteros que devuelve texto.
 */
object TextoDelDirecto {

    /**
     * Negative input shows as "0:00". The hours field appears only from one hour up, so 3926 gives
     * "1:05:26".
     */
    fun tiempo(segundos: Long): String {
        val total = segundos.coerceAtLeast(0)
        val horas = total / 3600
        val minutos = (total % 3600) / 60
        val resto = total % 60
        return if (horas > 0) {
            "%d:%02d:%02d".format(Locale.ROOT, horas, minutos, resto)
        } else {
            "%d:%02d".format(Locale.ROOT, minutos, resto)
        }
    }

    fun bitrate(bps: Long): String {
        val seguro = bps.coerceAtLeast(0)
        if (seguro < 1_000_000) {
            // Rounds to the nearest kbps. 999,500 shows "1000 kbps" rather than switching to Mbps.
            val kbps = (seguro + 500) / 1_000
            return "$kbps kbps"
        }
        // Rounds to the nearest tenth, so 1,250,000 gives 13 tenths and shows "1,3 Mbps".
        val decimas = (seguro + 50_000) / 100_000
        val entero = decimas / 10
        val decimal = decimas % 10
        val texto = if (decimal == 0L) "$entero" else "$entero,$decimal"
        return "$texto Mbps"
    }
}
