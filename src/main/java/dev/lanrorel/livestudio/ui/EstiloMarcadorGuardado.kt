package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AjustesDelMarcador
import dev.lanrorel.livestudio.core.AjustesDelMarcadorCodec
import dev.lanrorel.livestudio.core.EstiloMarcador

/**
 * Persistencia del aspecto del marcador. Guarda el [AjustesDelMarcador] completo, no solo
 * el estilo.
 */
class EstiloMarcadorGuardado(
    private val prefs: SharedPreferences,
    private val contexto: Context,
    /**
     * Cuando se pasa, el marcador se guarda en una clave propia de esa liga, y la general
     * queda como respaldo al leer.
     */
    private val liga: String? = null,
) {
    private val base: String get() = contexto.getString(R.string.marcador_estilo_key)

    /**
     * With a league, the key is base, then "-", then the league name. Otherwise it is the shared
     * base key.
     */
    private fun claveElegida(): String = if (liga == null) claveSinLiga() else "$base-$liga"

    private fun claveSinLiga(): String = base

    /** Lo que el operador guardó, o los ajustes de fábrica si nunca eligió nada. */
    fun leer(): AjustesDelMarcador {
        val guardado = textoGuardado() ?: return AjustesDelMarcador()
        return AjustesDelMarcadorCodec.decode(guardado)
    }

    /** Si ya hay un marcador guardado para esta liga o, con liga, en la clave general. */
    fun tieneEleccion(): Boolean =
        prefs.contains(claveElegida()) || (liga != null && prefs.contains(claveSinLiga()))

    /** Guarda los ajustes completos. */
    fun guardar(ajustes: AjustesDelMarcador) {
        prefs.edit().putString(claveElegida(), AjustesDelMarcadorCodec.encode(ajustes)).apply()
    }

    /** Cambia solo el estilo y conserva el resto de los ajustes. */
    fun guardar(estilo: EstiloMarcador) {
        // This reads through the fallback, so under a league the first change copies the general
        // settings and the new style into the league key.
        guardar(leer().copy(estilo))
    }

    /** Primero la clave de la liga; la general queda de respaldo si esa está vacía. */
    private fun textoGuardado(): String? =
        runCatching { prefs.getString(claveElegida(), null) }.getOrNull()
            ?: if (liga != null) {
                runCatching { prefs.getString(claveSinLiga(), null) }.getOrNull()
            } else {
                null
            }
}
