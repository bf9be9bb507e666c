package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.Plataforma

/**
 * The two redirects differ in the slashes after the scheme. Each string is sent exactly as
 * written.
 */
const val REDIRECCION_YOUTUBE = "dev.lanrorel.livestudio:/oauth2redirect"

const val REDIRECCION_FACEBOOK = "dev.lanrorel.livestudio://oauth2redirect"

/**
 * Our OAuth2 apps, one per network.
 */
object Clientes {

    /** The client ID of the Google OAuth client. */
    const val CLIENT_ID_GOOGLE = "GOOGLE_CLIENT_ID.apps.googleusercontent.com"

    /** The app ID of the Facebook app. */
    const val CLIENT_ID_FACEBOOK = "FACEBOOK_APP_ID"

    val GOOGLE: ClienteOAuth = ClienteOAuth(
        proveedor = ProveedorOAuth.GOOGLE,
        clientId = CLIENT_ID_GOOGLE,
        redirectUri = REDIRECCION_YOUTUBE,
    )

    val FACEBOOK: ClienteOAuth = ClienteOAuth(
        proveedor = ProveedorOAuth.FACEBOOK,
        clientId = CLIENT_ID_FACEBOOK,
        redirectUri = REDIRECCION_FACEBOOK,
    )

    /**
     * The when has no else branch. A new Plataforma value fails compilation here until it gets a
     * client.
     */
    fun para(plataforma: Plataforma): ClienteOAuth = when (plataforma) {
        Plataforma.YOUTUBE -> GOOGLE
        Plataforma.FACEBOOK -> FACEBOOK
    }
}
