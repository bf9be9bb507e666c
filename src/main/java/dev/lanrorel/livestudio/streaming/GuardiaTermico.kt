package dev.lanrorel.livestudio.streaming

import android.content.Context
import android.os.Build
import android.os.PowerManager
import androidx.annotation.RequiresApi

/**
 * Escucha el estado térmico del sistema y lo avisa por [alCambiar].
 *
 * [encender] registra el escucha y [apagar] lo quita.
 */
class GuardiaTermico(
    contexto: Context,
    private val alCambiar: (Int) -> Unit,
) {

    private val energia =
        contexto.getSystemService(PowerManager::class.java)
    /**
     * Held as Any and cast back to the API 29 listener type only behind a version check.
     */
    private var oyente: Any? = null

    /** Registra el escucha (desde API 29) y avisa de una el estado actual. */
    @Synchronized fun encender() {
        // A repeat call while registered does nothing; without a PowerManager nothing is
        // registered.
        if (oyente == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            oyente = registrar(energia ?: return)
        }
    }

    /** Quita el escucha; un fallo al desinscribirlo se ignora. */
    @Synchronized fun apagar() {
        val registrado = oyente ?: return
        // Cleared before removal, so a failed removal still leaves the guard able to register
        // again.
        oyente = null
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val oyenteDelSistema = registrado as PowerManager.OnThermalStatusChangedListener
            runCatching {
                energia?.removeThermalStatusListener(oyenteDelSistema)
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.Q)
    private fun registrar(
        energia: PowerManager,
    ): PowerManager.OnThermalStatusChangedListener {
        val nuevo = PowerManager.OnThermalStatusChangedListener { estado ->
            alCambiar(estado)
        }
        // Registered before reading the status, so a change between the two is not missed.
        energia.addThermalStatusListener(nuevo)
        // el estado actual, sin esperar al primer cambio
        alCambiar(energia.currentThermalStatus)
        return nuevo
    }
}
