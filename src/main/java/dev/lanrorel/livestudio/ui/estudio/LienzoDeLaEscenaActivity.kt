package dev.lanrorel.livestudio.ui.estudio

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.ui.OrientacionGuardada
import dev.lanrorel.livestudio.ui.theme.LivestudioTheme

/**
 * # El lienzo a pantalla completa, como su propia activity
 */
class LienzoDeLaEscenaActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Un extra ausente o desconocido cae en EN_VIVO.
        val escena = intent.getStringExtra(EXTRA_ESCENA)
            ?.let { nombre -> Escena.entries.firstOrNull { it.name == nombre } }
            ?: Escena.EN_VIVO
        // A blank liga reads back as null, the same as a missing one.
        val ligaId = intent.getStringExtra(EXTRA_LIGA)?.takeIf { it.isNotBlank() }

        // La ventana arranca con la orientación guardada.
        val orientacion = OrientacionGuardada(
            getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE),
            this,
        )
        // The saved orientation is applied before setContent. Later turns come only from
        // alGirarLaVentana.
        girarLaVentana(orientacion.leer().esHorizontal)

        setContent {
            LivestudioTheme {
                LienzoDeLaEscena(
                    escena = escena,
                    alCerrar = { finish() },
                    liga = ligaId,
                    alGirarLaVentana = { horizontal -> girarLaVentana(horizontal) },
                )
            }
        }
    }

    /**
     * Pide la orientación por sensor, horizontal o vertical.
     *
     * Solo si el pedido cambia.
     */
    private fun girarLaVentana(horizontal: Boolean) {
        val pedida = if (horizontal) {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        }
        // A repeated request for the same orientation is skipped, for example alGirarLaVentana called
        // with the current value.
        if (requestedOrientation != pedida) requestedOrientation = pedida
    }

    companion object {
        const val EXTRA_ESCENA = "escena"
        const val EXTRA_LIGA = "liga"

        fun intent(contexto: Context, ligaId: String?, escena: Escena): Intent =
            Intent(contexto, LienzoDeLaEscenaActivity::class.java).apply {
                // The scene is stored by name, and onCreate matches it against Escena.entries.
                // Renaming an entry makes older intents open EN_VIVO.
                putExtra(EXTRA_ESCENA, escena.name)
                putExtra(EXTRA_LIGA, ligaId)
            }
    }
}
