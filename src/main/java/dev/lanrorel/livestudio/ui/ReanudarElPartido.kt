package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec

/**
 * Recupera el último partido guardado en `SharedPreferences` y lo vuelve a poner como
 * partido en curso.
 */
class ReanudarElPartido(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** El último partido guardado, o null si no hay uno. */
    fun ultimo(): MatchState? =
        prefs.getString(contexto.getString(R.string.ultimo_key), null)?.let(MatchStateCodec::decode)

    /**
     * Si el último partido guardado es entre [equipoLocal] y [equipoVisitante], lo guarda
     * como partido en curso y devuelve true; si no, devuelve false.
     */
    fun reanudar(equipoLocal: String, equipoVisitante: String): Boolean {
        val guardado = prefs.getString(contexto.getString(R.string.ultimo_key), null) ?: return false
        // A saved match that fails to decode counts as nothing to resume.
        val estado = MatchStateCodec.decode(guardado) ?: return false
        // Both names must match exactly and in order, so swapped teams are not resumed.
        if (estado.equipo1 != equipoLocal || estado.equipo2 != equipoVisitante) return false
        // The match is copied under the in-progress key, and the entry under ultimo_key stays.
        prefs.edit().putString(contexto.getString(R.string.partido_key), MatchStateCodec.encode(estado)).apply()
        return true
    }
}
