package dev.lanrorel.livestudio.core.auth

/**
 * El cliente OAuth de la app en una red: su [ProveedorOAuth] más el **Client ID** de su consola de
 * desarrollador. [urlAutorizacion] se abstiene mientras no esté [configurada].
 */
data class ClienteOAuth(
    val proveedor: ProveedorOAuth,
    val clientId: String,
    val redirectUri: String,
) {
    /** Si el Client ID ya se cargó (sin esto no hay URL de autorización que mandar). */
    val configurada: Boolean get() = clientId.isNotBlank()

    /**
     * La URL de autorización que se abre en el navegador, o `null` mientras no haya Client ID. El
     * [codeVerifier] se deriva al challenge PKCE acá, para que el llamador no tenga que saberlo.
     */
    fun urlAutorizacion(codeVerifier: String, redirectUri: String, state: String): String? =
        if (!configurada) {
            // Without a Client ID no URL is built. Callers must handle null rather than open a
            // dialog with an empty client_id.
            null
        } else {
            // Only the challenge derived from the verifier goes into the URL, with method S256.
            // The verifier stays for the exchange.
            AutorizacionOAuth.urlAutorizacion(
                proveedor = proveedor,
                clientId = clientId,
                redirectUri = redirectUri,
                codeChallenge = Pkce.challenge(codeVerifier),
                state = state,
            )
        }
}
