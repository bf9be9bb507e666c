package dev.lanrorel.livestudio.ui.cuenta

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * Abre una dirección con el navegador del dispositivo.
 *
 * Decide en un punto solo si el intent puede salir del Context recibido o necesita el indicador
 * de nueva tarea.
 */
object AperturaDelNavegador {
    fun abrir(contexto: Context, url: String): Boolean {
        if (!pareceUnaDireccion(url)) return false

        val intento = Intent(Intent.ACTION_VIEW, Uri.parse(url.trim()))
            // Solo actividades que aceptan enlaces desde un navegador.
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Starting an activity from a Context that is not an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if (contexto !is Activity) intento.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)

        // Returns false only when no app handles the intent. Other exceptions propagate to the
        // caller.
        return try {
            contexto.startActivity(intento)
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
    }

    /**
     * Intenta entregar la dirección a la app de Facebook.
     *
     * Si la app no está instalada o no resuelve el enlace, usa el navegador.
     */
    fun abrirEnFacebook(contexto: Context, url: String): Boolean {
        // The whole address is encoded, so its own "?" and "&" stay inside the href value.
        val enFacebook = Intent(
            Intent.ACTION_VIEW,
            Uri.parse("fb://facewebmodal/f?href=" + Uri.encode(url)),
        )
        if (contexto !is Activity) enFacebook.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val abreFacebook = try {
            contexto.startActivity(enFacebook)
            true
        } catch (_: ActivityNotFoundException) {
            false
        }
        // The browser fallback still checks the address, so an address without a scheme returns
        // false here.
        return abreFacebook || abrir(contexto, url)
    }

    fun pareceUnaDireccion(url: String): Boolean {
        val limpio = url.trim()
        if (limpio.isEmpty()) return false

        /*
         * La dirección debe empezar con un esquema seguido de "://", y el esquema solo puede
         * tener letras, dígitos, "+", "-" o ".".
         */
        val esquema = limpio.substringBefore("://", "")
        if (esquema.isEmpty()) return false
        if (limpio.indexOf("$esquema://") != 0) return false
        return esquema.all { it.isLetterOrDigit() || it in "+-." }
    }

    /**
     * This is a case-insensitive substring match that can hit anywhere in the text, including the
     * path or query.
     */
    fun esDeFacebook(url: String): Boolean =
        url.contains("facebook.com", ignoreCase = true)
}
