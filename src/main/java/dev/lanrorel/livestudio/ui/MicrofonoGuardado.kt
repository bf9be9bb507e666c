/*
 * Stores the stream's mute flag in SharedPreferences under a key taken from string resources;
 * reading and saving share that key.
 */
package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences
import dev.lanrorel.livestudio.R

/**
 * Mute del audio del stream, persistido entre sesiones.
 */
class MicrofonoGuardado(private val prefs: SharedPreferences, private val contexto: Context) {

    /**
     * With nothing saved yet, the stream starts unmuted (false).
     */
    fun leer(): Boolean = prefs.getBoolean(contexto.getString(R.string.micro_silenciado_key), false)

    fun guardar(silenciado: Boolean) {
        prefs.edit().putBoolean(contexto.getString(R.string.micro_silenciado_key), silenciado).apply()
    }
}
