package dev.lanrorel.livestudio.core.auth

import java.io.IOException

/**
 * Termina un vivo de Facebook por su id, para que no quede abierto cuando el estudio deja de
 * emitir.
 *
 * @property transporte quien hace la petición.
 */
class TerminarPublicacion(private val transporte: TransporteHttp) {

    /** Pide a Facebook que termine el vivo [id]; true si lo aceptó. */
    fun terminarFacebookPorId(id: String, token: String): Boolean = try {
        transporte.postFormulario(
            "https://graph.facebook.com/$VERSION_API_FACEBOOK/$id",
            AutorizacionOAuth.cuerpoForm(listOf("end_live_video" to "true", "access_token" to token)),
        ).codigo in 200..299
    } catch (e: IOException) {
        false
    }

    operator fun invoke(id: String, token: String): Boolean = terminarFacebookPorId(id, token)
}
