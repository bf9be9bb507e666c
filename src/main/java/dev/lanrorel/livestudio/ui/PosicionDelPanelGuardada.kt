package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.core.PosicionDelPanelCodec

/**
 * Guarda y recupera dónde quedó el panel, por orientación, en `SharedPreferences`.
 */
class PosicionDelPanelGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) {
    /** La posición guardada, o null si no hay una. */
    fun leer(horizontal: Boolean): PosicionDelPanel? {
        // Horizontal and vertical use separate keys, so each orientation keeps its own position.
        val guardado = prefs.getString(clave(horizontal), null) ?: return null
        return PosicionDelPanelCodec.decode(guardado)
    }

    fun guardar(horizontal: Boolean, posicion: PosicionDelPanel) {
        // apply() returns before the write reaches disk.
        prefs.edit().putString(clave(horizontal), PosicionDelPanelCodec.encode(posicion)).apply()
    }

    /**
     * The keys come from string resources, so changing those values orphans positions saved
     * earlier.
     */
    private fun clave(horizontal: Boolean): String = contexto.getString(
        if (horizontal) R.string.panel_posicion_horizontal_key
        else R.string.panel_posicion_vertical_key,
    )
}
