/*
 * Keeps the last chosen orientation as a string in SharedPreferences, encoded by OrientacionCodec
 * when saving and decoded when reading, so both directions depend on that codec staying
 * consistent.
 */
package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.OrientacionCodec

/** Última orientación elegida, para reproducirla en la próxima sesión. */
class OrientacionGuardada(private val prefs: SharedPreferences, private val contexto: Context) {

    /** Sin valor guardado o ilegible, [Orientacion.POR_DEFECTO]. */
    fun leer(): Orientacion =
        prefs.getString(contexto.getString(R.string.orientacion_key), null)
            ?.let(OrientacionCodec::decode)
            ?: Orientacion.POR_DEFECTO

    /**
     * apply() updates the in-memory preferences at once and writes to disk asynchronously, without
     * reporting a failed write.
     */
    fun guardar(orientacion: Orientacion) {
        prefs.edit().putString(
            contexto.getString(R.string.orientacion_key),
            OrientacionCodec.encode(orientacion),
        ).apply()
    }
}
