package dev.lanrorel.livestudio.ui

import android.content.Context
import android.content.SharedPreferences

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.CuentaConectada
import dev.lanrorel.livestudio.core.auth.CuentaConectadaCodec

/**
 * La cuenta conectada, guardada una por plataforma. Una cuenta guardada bajo la clave suelta de
 * antes se sigue leyendo para la plataforma que ella misma indica.
 */
class CuentaGuardada(
    private val prefs: SharedPreferences,
    private val contexto: Context
) {
    /**
     * La cuenta conectada de [plataforma], o nula si no hay. Si su clave no existe todavía, se mira
     * la clave vieja.
     */
    fun leer(plataforma: Plataforma): CuentaConectada? {
        val clave = claveDe(plataforma)
        // This checks contains rather than null. Once the platform key exists, even holding the
        // encoded null written by borrar, the old key is no longer consulted.
        if (prefs.contains(clave)) {
            return prefs.getString(clave, null)?.let(CuentaConectadaCodec::decode)
        }
        return cuentaVieja(plataforma)
    }

    /** Todas por su plataforma. Solo trae las que hay. */
    fun leerTodas(): Map<Plataforma, CuentaConectada> = buildMap {
        for (plataforma in Plataforma.entries) leer(plataforma)?.let { put(plataforma, it) }
    }

    fun guardar(cuenta: CuentaConectada) {
        prefs.edit().putString(claveDe(cuenta.plataforma), CuentaConectadaCodec.encode(cuenta)).apply()
    }

    /** Desconecta una sola plataforma. Vacía también la clave vieja si su cuenta es de esa plataforma. */
    fun borrar(plataforma: Plataforma) {
        // Writes an encoded null instead of removing the key, so leer does not fall back to the
        // old key afterwards.
        val edicion = prefs.edit().putString(claveDe(plataforma), CuentaConectadaCodec.encode(null))
        if (cuentaVieja(plataforma) != null) {
            // The old key is cleared only when its account belongs to this platform. Another
            // platform's old account stays readable.
            edicion.putString(claveVieja, CuentaConectadaCodec.encode(null))
        }
        edicion.apply()
    }

    /** La cuenta guardada bajo la clave vieja, solo si es de [plataforma]. */
    private fun cuentaVieja(plataforma: Plataforma): CuentaConectada? =
        prefs.getString(claveVieja, null)
            ?.let(CuentaConectadaCodec::decode)
            ?.takeIf { it.plataforma == plataforma }

    /**
     * The per-platform key is "<cuenta_key>_<platform name>".
     */
    private fun claveDe(plataforma: Plataforma): String = "${claveVieja}_${plataforma.name}"

    private val claveVieja: String get() = contexto.getString(R.string.cuenta_key)
}
