/*
 * Builds a LigaAlAire over the app's private preferences and resolves what is on air: it decodes
 * the saved match and passes its two team names and the saved league id to resolver.
 */
@file:JvmName("LigaAlAireKt")

package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias

/** La [LigaAlAire] sobre las preferencias de la app. */
fun ligaAlAireDeLaApp(contexto: Context): LigaAlAire =
    LigaAlAire(Biblioteca(GuardadoEnPreferencias(prefsDeLaApp(contexto)), GeneradorDeId.aleatorio, contexto.getString(R.string.destinos_key)))

/** Lo que sale AHORA al aire, según el partido y la liga guardados. */
fun ligaDelPartidoAlAire(contexto: Context): LigaDelPartido {
    val prefs = prefsDeLaApp(contexto)
    // With no saved match both names are empty, and because blank names match no team, resolver
    // returns LigaDelPartido.NADA.
    val partido = prefs.getString(contexto.getString(R.string.partido_key), null)
        ?.let(MatchStateCodec::decode)
    // Each call builds a new LigaAlAire, so its cached last result is never reused between calls.
    return ligaAlAireDeLaApp(contexto).resolver(
        local = partido?.equipo1.orEmpty(),
        visitante = partido?.equipo2.orEmpty(),
        ligaId = LigaDelPartidoGuardada(contexto, prefs).leer(),
    )
}

internal fun prefsDeLaApp(contexto: Context): SharedPreferences =
    contexto.getSharedPreferences(contexto.getString(R.string.prefs_name), Context.MODE_PRIVATE)
