package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.CalidadDeVideoCodec

/**
 * Calidad de video elegida, guardada en las preferencias. Si no hay una guardada o no se puede
 * leer, se usa la calidad por defecto.
 */
class CalidadGuardada(private val prefs: SharedPreferences, private val contexto: Context) {
    /**
     * The default is used when the key is absent or decode yields null.
     */
    fun leer(): CalidadDeVideo = prefs.getString(contexto.getString(R.string.video_quality_key), null)
        ?.let { CalidadDeVideoCodec.decode(it) } ?: CalidadDeVideo.POR_DEFECTO

    fun guardar(calidad: CalidadDeVideo) {
        // apply() writes to disk in the background, but the in-memory value changes at once, so a
        // following leer() sees it.
        prefs.edit().putString(contexto.getString(R.string.video_quality_key), CalidadDeVideoCodec.encode(calidad)).apply()
    }
}
