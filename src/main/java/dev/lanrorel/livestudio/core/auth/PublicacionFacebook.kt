package dev.lanrorel.livestudio.core.auth

private const val DIRECCION_GRAPH = "https://graph.facebook.com/$VERSION_API_FACEBOOK"

/**
 * Prepara un vivo de Facebook en el perfil o en una página: lo crea ya en vivo y lee su
 * clave y su enlace. No lanza: cada fallo vuelve como [ResultadoDifusion.Error].
 *
 * @property transporte quien hace las peticiones.
 */
class PublicacionFacebook(private val transporte: TransporteHttp) {

    /**
     * Crea el vivo en el [destino] con el [titulo] y la [descripcion]. La [visibilidad] solo
     * vale para el perfil: una página publica para su público.
     *
     * @param token el token del usuario, con permiso de publicar.
     * @param ahoraMs la hora de la ronda de preparación (Facebook sale en el momento).
     * @return `Lista` con el id del vivo, la clave y el enlace, o `Error`.
     */
    @Suppress("UNUSED_PARAMETER")
    fun preparar(
        token: String,
        destino: DestinoDeFacebook,
        titulo: String,
        descripcion: String,
        visibilidad: VisibilidadDeFacebook,
        ahoraMs: Long,
    ): ResultadoDifusion {
        try {
            // A page goes live with its own token, which the user's token asks for.
            val (nodo, tokenDelNodo) = when (destino) {
                DestinoDeFacebook.Perfil -> "me" to token
                is DestinoDeFacebook.Pagina -> {
                    val pagina = transporte.get("$DIRECCION_GRAPH/${destino.id}?fields=access_token", "Bearer $token")
                    val tokenDePagina = (LectorJson.objeto(pagina.cuerpo)?.get("access_token") as? String)
                        ?.takeIf { it.isNotEmpty() }
                    if (pagina.codigo !in 200..299 || tokenDePagina == null) return fallo(pagina, listOf(token))
                    destino.id to tokenDePagina
                }
            }
            val campos = buildList {
                add("status" to "LIVE_NOW")
                add("title" to titulo)
                add("description" to descripcion)
                if (destino == DestinoDeFacebook.Perfil) add("privacy" to """{"value":"${visibilidad.codigoApi}"}""")
                add("access_token" to tokenDelNodo)
            }
            val vivo = transporte.postFormulario("$DIRECCION_GRAPH/$nodo/live_videos", AutorizacionOAuth.cuerpoForm(campos))
            val id = LectorTransmision.idFacebook(vivo.cuerpo)
            val clave = LectorTransmision.claveFacebook(vivo.cuerpo)
            if (vivo.codigo !in 200..299 || id == null || clave == null) return fallo(vivo, listOf(token, tokenDelNodo))

            // The live video is already created: a link that cannot be read leaves it without one.
            val enlace = runCatching {
                LectorTransmision.enlaceFacebook(
                    transporte.get("$DIRECCION_GRAPH/$id?fields=permalink_url,video", "Bearer $tokenDelNodo").cuerpo,
                )
            }.getOrNull()
            return ResultadoDifusion.Lista(id = id, clave = clave, enlace = enlace)
        } catch (e: Exception) {
            // Network failures come back as an error: the wizard waits on every platform at once.
            return ResultadoDifusion.Error("No se pudo llegar a Facebook.")
        }
    }

    private fun fallo(respuesta: RespuestaHttp, secretos: List<String>) =
        ResultadoDifusion.Error(motivoDeLaRespuesta(respuesta, secretos))
}
