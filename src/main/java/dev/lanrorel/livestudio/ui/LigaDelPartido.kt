package dev.lanrorel.livestudio.ui

import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.EscenaDeLiga
import dev.lanrorel.livestudio.data.Liga

/**
 * Lo resuelto desde la biblioteca para dibujar el partido que sale AHORA al aire.
 *
 * El estilo del marcador (`estilo`) sale de la liga.
 */
data class LigaDelPartido(
    val liga: Liga? = null,
    val local: Equipo? = null,
    val visitante: Equipo? = null,
) {
    val estilo: EstiloMarcador? get() = liga?.estiloMarcador
    /**
     * True when at least one of the two teams was found in the league.
     */
    val hayEquipos: Boolean get() = local != null || visitante != null

    /** La escena de la liga configurada para [escena], o null si no hay. */
    fun escena(escena: Escena): EscenaDeLiga? = liga?.escenas?.firstOrNull { it.escena == escena }

    companion object {
        /**
         * No league and no teams: estilo and escena give null, hayEquipos false.
         */
        val NADA = LigaDelPartido()
    }
}
