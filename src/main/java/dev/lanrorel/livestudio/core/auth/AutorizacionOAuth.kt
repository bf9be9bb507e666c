package dev.lanrorel.livestudio.core.auth

/** Versión fija de la API de Graph de Facebook. */
const val VERSION_API_FACEBOOK = "v21.0"

/**
 * Las URLs y campos del flujo OAuth 2.0 + PKCE, en su forma pura: sin cliente ni red. Cada cliente
 * arma lo suyo desde acá.
 */
object AutorizacionOAuth {

    /** El `response_type` del PKCE: se pide el authorization code. */
    const val TIPO_RESPUESTA = "code"

    /** El `grant_type` del canje: el code de autorización por el token, con su verifier. */
    const val TIPO_CANJE = "authorization_code"

    /** La URL completa del diálogo de autorización del [proveedor]. */
    fun urlAutorizacion(
        proveedor: ProveedorOAuth,
        clientId: String,
        redirectUri: String,
        codeChallenge: String,
        state: String,
        permisos: List<String> = proveedor.permisos,
    ): String {
        // Every value is percent-encoded, including the space-joined scope: "a b" is sent as
        // "a%20b".
        val campos = listOf(
            "response_type" to TIPO_RESPUESTA,
            "client_id" to clientId,
            "redirect_uri" to redirectUri,
            "scope" to permisos.joinToString(" "),
            "code_challenge" to codeChallenge,
            "code_challenge_method" to Pkce.METODO_DESAFIO,
            "state" to state,
        )
        // A '?' is always appended, so baseAutorizacion must not already carry a query string.
        return "${proveedor.baseAutorizacion}?" +
            campos.joinToString("&") { (k, v) -> "$k=${codificarParametro(v)}" }
    }

    /** Los campos del POST de canje: el code por el token, con el verifier que lo respalda. */
    fun camposCanje(
        code: String,
        redirectUri: String,
        clientId: String,
        codeVerifier: String,
    ): List<Pair<String, String>> = listOf(
        "grant_type" to TIPO_CANJE,
        "code" to code,
        "redirect_uri" to redirectUri,
        "client_id" to clientId,
        "code_verifier" to codeVerifier,
    )

    /** Serializa campos como `application/x-www-form-urlencoded` (espacio como `%20`). */
    fun cuerpoForm(campos: List<Pair<String, String>>): String =
        campos.joinToString("&") { (k, v) -> "$k=${codificarParametro(v)}" }

    /**
     * Codifica un valor en UTF-8 con porcentajes, dejando literales solo los caracteres no
     * reservados (letras y dígitos ASCII y `-._~`).
     */
    private fun codificarParametro(valor: String): String = buildString {
        val hex = "0123456789ABCDEF"
        for (b in valor.toByteArray(Charsets.UTF_8)) {
            // Masking turns the signed byte into 0..255. For example, 'é' is UTF-8 C3 A9 and
            // becomes "%C3%A9".
            val i = b.toInt() and 0xFF
            val c = i.toChar()
            // The i < 0x80 check stops isLetterOrDigit from passing bytes like 0xE9, which read as
            // the Latin letter 'é'.
            if (i < 0x80 && (c.isLetterOrDigit() || c in "-._~")) {
                append(c)
            } else {
                // High nibble first, then low nibble: a space (0x20) becomes "%20".
                append('%').append(hex[i shr 4]).append(hex[i and 0x0F])
            }
        }
    }
}
