package dev.lanrorel.livestudio.ui.cuenta

import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.FlujoDeCuenta
import dev.lanrorel.livestudio.core.auth.TransporteHttpUrl
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Recibe el regreso del trámite de la cuenta, le pasa los parámetros a [FlujoDeCuenta]
 * y se cierra.
 */
class RetornoDeCuentaActivity : ComponentActivity() {

    private val prefs: SharedPreferences by lazy { getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE) }
    private val almacen by lazy { AlmacenDeCuentaAndroid(prefs, this) }
    private val flujo by lazy { FlujoDeCuenta(TransporteHttpUrl(), almacen) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        atender(intent)
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // Keeps getIntent() on the newest link rather than the one that started the activity.
        setIntent(intent)
        atender(intent)
    }

    private fun atender(intent: Intent?) {
        val parametros = parametrosDe(intent?.data)
        val nombres = mapOf(
            Plataforma.YOUTUBE to getString(R.string.destination_youtube),
            Plataforma.FACEBOOK to getString(R.string.destination_facebook),
        )
        // El flujo puede ir a la red, así que corre fuera del hilo principal.
        lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                // getValue throws for a platform missing from nombres, so the map must hold every
                // platform the flow asks for.
                flujo.atender(parametros) { plataforma -> nombres.getValue(plataforma) }
            }
            // Runs on the main thread once the flow returns; if the flow throws, the activity is
            // not finished.
            finish()
        }
    }

    /**
     * Lee los parámetros de la consulta del enlace; si no hay ninguno, los toma del
     * fragmento (`#clave=valor&...`).
     */
    private fun parametrosDe(uri: Uri?): Map<String, String> {
        if (uri == null) return emptyMap()
        val salida = mutableMapOf<String, String>()
        for (nombre in uri.queryParameterNames) {
            uri.getQueryParameter(nombre)?.let { salida[nombre] = it }
        }
        // El fragmento solo se lee si la consulta no trajo nada.
        uri.fragment?.takeIf { salida.isEmpty() }?.split('&')?.forEach { pareja ->
            val i = pareja.indexOf('=')
            // Pairs without '=' or with an empty key are skipped, and the value keeps any later
            // '=', so "a=b=c" gives a → "b=c". A repeated key keeps its last value.
            if (i > 0) salida[pareja.substring(0, i)] = pareja.substring(i + 1)
        }
        return salida
    }
}
