/*
 * Stores each value as a SharedPreferences string, and leer returns null for a missing key.
 */
package dev.lanrorel.livestudio.data

import android.content.SharedPreferences

// GuardadoDeClaves sobre las SharedPreferences que recibe quien lo construye.
class GuardadoEnPreferencias(private val prefs: SharedPreferences) : GuardadoDeClaves {
    override fun leer(clave: String): String? = prefs.getString(clave, null)
    override fun escribir(clave: String, valor: String) {
        // apply() updates memory at once but writes to disk in the background, with no failure
        // reported back.
        prefs.edit().putString(clave, valor).apply()
    }
    override fun borrar(clave: String) {
        prefs.edit().remove(clave).apply()
    }
}
