package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EscenaCodec

/**
 * La escena elegida, persistida en las preferencias. Si no hay nada guardado o no se puede
 * leer, vale "En vivo".
 */
class EscenaGuardada(private val prefs: SharedPreferences, private val contexto: Context) {
    /**
     * A missing key and a value the codec cannot decode both give EN_VIVO, so a bad stored string
     * reads as the default.
     */
    fun leer(): Escena {
        val guardada = prefs.getString(contexto.getString(R.string.escena_key), null) ?: return Escena.EN_VIVO
        return EscenaCodec.decode(guardada) ?: Escena.EN_VIVO
    }

    fun guardar(escena: Escena) {
        prefs.edit().putString(contexto.getString(R.string.escena_key), EscenaCodec.encode(escena)).apply()
    }
}
