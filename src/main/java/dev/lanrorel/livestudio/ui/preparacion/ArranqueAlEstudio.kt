package dev.lanrorel.livestudio.ui.preparacion

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.OverlayItem
import dev.lanrorel.livestudio.core.OverlayPresetCodec
import dev.lanrorel.livestudio.ui.Destinos
import dev.lanrorel.livestudio.ui.EstiloMarcadorGuardado
import dev.lanrorel.livestudio.ui.LigaDelPartidoGuardada

/**
 * Arranca un partido nuevo en el estudio guardándolo en las preferencias junto con la
 * composición, la liga, los destinos y el estilo del marcador.
 */
internal class ArranqueAlEstudio(
    private val contexto: Context,
    private val prefs: SharedPreferences,
) {
    private val destinos by lazy { Destinos(prefs, contexto) }
    private val ligaDelPartido by lazy { LigaDelPartidoGuardada(contexto, prefs) }
    private fun estiloGuardado(ligaId: String?) = EstiloMarcadorGuardado(prefs, contexto, ligaId)

    /**
     * Guarda el partido nuevo con el marcador en cero, quita el marcador de la composición
     * guardada, y guarda la liga, los destinos elegidos (todos activos) y el estilo del marcador.
     */
    fun arrancar(
        equipoLocal: String,
        equipoVisitante: String,
        estilo: EstiloMarcador,
        destinosElegidos: List<Destino>,
        ligaId: String? = null,
    ) {
        val partido = MatchState(equipo1 = equipoLocal, equipo2 = equipoVisitante)
        // The saved composition keeps every item except those tagged "marcador". If none is saved,
        // an empty composition is written.
        val sinPartido = composicion().filterNot { it.tag == "marcador" }
        // Both keys go in one edit, so they are committed together. apply() updates memory at once
        // and writes to disk in the background.
        prefs.edit()
            .putString(contexto.getString(R.string.partido_key), MatchStateCodec.encode(partido))
            .putString(contexto.getString(R.string.state_key), OverlayPresetCodec.encode(sinPartido))
            .apply()
        ligaDelPartido.guardar(ligaId)
        // Passing every index marks all chosen destinations active. An empty list yields an empty
        // set.
        destinos.guardar(destinosElegidos, destinosElegidos.indices.toSet())
        // The style is stored under the league id, which is null when no league was given.
        estiloGuardado(ligaId).guardar(estilo)
    }

    private fun composicion(): List<OverlayItem> =
        prefs.getString(contexto.getString(R.string.state_key), null)
            ?.let(OverlayPresetCodec::decode).orEmpty()
}
