package dev.lanrorel.livestudio.core.auth

/**
 * Interpreta la respuesta JSON de un canje de código.
 *
 * Es pura (sin Android ni red): recibe el cuerpo ya leído y devuelve un
 * [ResultadoToken].
 */
object LectorRespuestaToken {

    fun leer(json: String): ResultadoToken {
        val campos = LectorJson.objeto(json)
            ?: return ResultadoToken.Error("La respuesta de la plataforma no se entendió.")

        // A present token wins even if the body also carries "error". Empty strings count as
        // absent.
        val accessToken = texto(campos, "access_token")
        if (accessToken != null) {
            return ResultadoToken.Exito(
                accessToken,
                texto(campos, "refresh_token"),
                numero(campos, "expires_in"),
                texto(campos, "token_type"),
            )
        }

        // Respuesta de error: { "error": "...", "error_description": "..." }.
        texto(campos, "error")?.let { codigo ->
            return ResultadoToken.Error(texto(campos, "error_description") ?: codigo)
        }

        return ResultadoToken.Error("La respuesta de la plataforma no trajo un token.")
    }

    private fun texto(campos: Map<String, Any?>, clave: String): String? =
        (campos[clave] as? String)?.takeIf { it.isNotEmpty() }

    /**
     * The parser yields Double, and toLong truncates, so 3599.9 gives 3599. A quoted number is
     * also accepted.
     */
    private fun numero(campos: Map<String, Any?>, clave: String): Long? = when (val valor = campos[clave]) {
        is Double -> valor.toLong()
        is String -> valor.toLongOrNull()
        else -> null
    }
}
