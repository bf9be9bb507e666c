package dev.lanrorel.livestudio.ui.cuenta

import android.content.Context
import android.content.SharedPreferences
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.AlmacenDeCuenta
import dev.lanrorel.livestudio.core.auth.CuentaConectada
import dev.lanrorel.livestudio.core.auth.PendienteDeCuenta
import dev.lanrorel.livestudio.core.auth.PendienteDeCuentaCodec
import dev.lanrorel.livestudio.ui.CuentaGuardada

/**
 * [AlmacenDeCuenta] real: guarda lo de cada plataforma en [SharedPreferences] a través de
 * [CuentaGuardada], y lo pendiente bajo una clave propia en las mismas preferencias.
 */
class AlmacenDeCuentaAndroid(
    private val prefs: SharedPreferences,
    private val contexto: Context,
) : AlmacenDeCuenta {
    /**
     * Per-platform accounts are delegated to CuentaGuardada over the same prefs. The pending entry
     * shares that file, so it needs its own distinct key.
     */
    private val guardada = CuentaGuardada(prefs, contexto)

    override fun cuenta(plataforma: Plataforma): CuentaConectada? = guardada.leer(plataforma)
    fun leerTodas(): Map<Plataforma, CuentaConectada> = guardada.leerTodas()
    override fun guardar(cuenta: CuentaConectada) = guardada.guardar(cuenta)
    override fun borrar(plataforma: Plataforma) = guardada.borrar(plataforma)

    // Clave de la cuenta con el sufijo "_pendiente".
    private val clavePendiente get() = contexto.getString(R.string.cuenta_key) + CLAVE_PENDIENTE

    /**
     * When no string is stored, this returns null without calling the codec.
     */
    override fun pendiente(): PendienteDeCuenta? =
        prefs.getString(clavePendiente, null)?.let(PendienteDeCuentaCodec::decode)

    /**
     * A null pendiente is still passed to encode and written, and this method never removes the
     * key. apply() updates memory at once and writes to disk in the background, so a later
     * pendiente() sees the new value.
     */
    override fun guardarPendiente(pendiente: PendienteDeCuenta?) {
        prefs.edit().putString(clavePendiente, PendienteDeCuentaCodec.encode(pendiente)).apply()
    }

    private companion object {
        const val CLAVE_PENDIENTE = "_pendiente"
    }
}
