package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap

import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.data.Equipo

/**
 * Arma la escena que sale al aire a partir de la [escena] elegida, el [partido] en curso y
 * los equipos de la [liga]. El nombre de cada equipo sale de la liga si no está en blanco;
 * si no, del partido.
 */
fun escenaEmitidaDe(
    escena: Escena,
    placa: Placa,
    partido: MatchState?,
    liga: LigaDelPartido,
    cargarLogo: (String?) -> Bitmap?,
): EscenaAlAire {
    // Any scene other than FINAL goes out as ESPERA.
    val emitida = if (escena == Escena.FINAL) EscenaEmitida.FINAL else EscenaEmitida.ESPERA

    fun equipoDe(nombreDelPartido: String?, deLaLiga: Equipo?): EquipoDeLaEscena {
        // A blank league name falls back to the match name, then to an empty string.
        val nombre = deLaLiga?.nombre?.takeIf { !it.isBlank() } ?: nombreDelPartido ?: ""
        // cargarLogo is called even with no league team, receiving null.
        val logo = cargarLogo(deLaLiga?.logo)
        return EquipoDeLaEscena(nombre, logo, deLaLiga?.colorPrincipal)
    }

    val local = equipoDe(partido?.equipo1, liga.local)
    val visitante = equipoDe(partido?.equipo2, liga.visitante)
    val nombreDeLaLiga = liga.liga?.nombre
    // Scores of 2 and 1 give "2 – 1" with an en dash. With no match the score is "".
    val marcador = partido?.let { "${it.marcador1} \u2013 ${it.marcador2}" } ?: ""
    return EscenaAlAire(emitida, local, visitante, nombreDeLaLiga, marcador)
}
