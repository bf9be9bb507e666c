package dev.lanrorel.livestudio.ui.estudio

import dev.lanrorel.livestudio.ui.DatosMarcador

/**
 * Datos de muestra para previsualizar el marcador.
 *
 * Cada equipo usa su nombre si no está en blanco o, si no, su valor por defecto; el marcador empieza sin goles y con el reloj a cero.
 */
internal object MarcadorDeMuestra {
    /** Goles con los que empieza cada equipo. */
    const val GOLES = "0"

    const val RELOJ = "00:00"

    /**
     * Whitespace-only names count as missing, like null, and take the default; the period is used
     * as given.
     */
    fun datos(
        local: String?,
        visitante: String?,
        localPorDefecto: String,
        visitantePorDefecto: String,
        periodo: String,
    ) = DatosMarcador(
        local = local?.takeIf { it.isNotBlank() } ?: localPorDefecto,
        visitante = visitante?.takeIf { it.isNotBlank() } ?: visitantePorDefecto,
        golLocal = GOLES,
        golVisitante = GOLES,
        reloj = RELOJ,
        periodo = periodo,
    )
}
