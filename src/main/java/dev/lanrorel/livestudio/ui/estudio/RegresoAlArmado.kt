package dev.lanrorel.livestudio.ui.estudio

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import dev.lanrorel.livestudio.ui.preparacion.AsistenteActivity

/**
 * El regreso al centro de armado ([AsistenteActivity]).
 *
 * @param alAire si es `true`, la Activity que llama no se cierra tras abrir el armado.
 */
object RegresoAlArmado {

    /**
     * Returns false only when no activity handles the intent.
     */
    fun abrir(contexto: Context, alAire: Boolean = false): Boolean {
        val intent = Intent(contexto, AsistenteActivity::class.java)
        /* Fuera de una Activity hace falta una tarea nueva. */
        if (contexto !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        return try {
            contexto.startActivity(intent)
            // The caller is finished only after a successful start, so a failure leaves it on
            // screen.
            if (contexto is Activity && !alAire) contexto.finish()
            true
        } catch (e: ActivityNotFoundException) {
            false
        }
    }
}
