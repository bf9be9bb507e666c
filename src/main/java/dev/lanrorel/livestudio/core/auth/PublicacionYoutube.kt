package dev.lanrorel.livestudio.core.auth

import java.time.Instant

private const val DIRECCION_YOUTUBE = "https://www.googleapis.com/youtube/v3"

/**
 * Prepara una emisión en YouTube con la API de vivos: crea la transmisión, crea el stream
 * RTMP y los une. No lanza: cada fallo vuelve como [ResultadoDifusion.Error].
 *
 * @property transporte quien hace las peticiones.
 */
class PublicacionYoutube(private val transporte: TransporteHttp) {

    /**
     * Crea la emisión con el [titulo], la [descripcion] y la [visibilidad], programada para
     * [ahoraMs].
     *
     * @return `Lista` con el id de la transmisión y la clave del stream, o `Error`.
     */
    fun preparar(
        accessToken: String,
        titulo: String,
        descripcion: String,
        visibilidad: VisibilidadDeYoutube,
        ahoraMs: Long,
    ): ResultadoDifusion {
        val autorizacion = "Bearer $accessToken"
        try {
            val emision = transporte.postJson(
                "$DIRECCION_YOUTUBE/liveBroadcasts?part=snippet,status,contentDetails",
                """{"snippet":{"title":${textoJson(titulo)},"description":${textoJson(descripcion)},""" +
                    """"scheduledStartTime":"${Instant.ofEpochMilli(ahoraMs)}"},""" +
                    """"status":{"privacyStatus":"${visibilidad.codigoApi}"},""" +
                    """"contentDetails":{"enableAutoStart":true,"enableAutoStop":true}}""",
                autorizacion,
            )
            val idEmision = LectorTransmision.idYoutube(emision.cuerpo)
            if (emision.codigo !in 200..299 || idEmision == null) return fallo(emision, accessToken)

            val stream = transporte.postJson(
                "$DIRECCION_YOUTUBE/liveStreams?part=snippet,cdn",
                """{"snippet":{"title":${textoJson(titulo)}},""" +
                    """"cdn":{"ingestionType":"rtmp","resolution":"variable","frameRate":"variable"}}""",
                autorizacion,
            )
            val idStream = LectorTransmision.idYoutube(stream.cuerpo)
            val clave = LectorTransmision.claveYoutube(stream.cuerpo)
            if (stream.codigo !in 200..299 || idStream == null || clave == null) return fallo(stream, accessToken)

            // Until the stream is bound, the broadcast never receives what is sent with the key.
            val union = transporte.postJson(
                "$DIRECCION_YOUTUBE/liveBroadcasts/bind?id=$idEmision&streamId=$idStream&part=id,contentDetails",
                "",
                autorizacion,
            )
            if (union.codigo !in 200..299) return fallo(union, accessToken)
            return ResultadoDifusion.Lista(id = idEmision, clave = clave)
        } catch (e: Exception) {
            // Network failures come back as an error: the wizard waits on every platform at once.
            return ResultadoDifusion.Error("No se pudo llegar a YouTube.")
        }
    }

    private fun fallo(respuesta: RespuestaHttp, accessToken: String) =
        ResultadoDifusion.Error(motivoDeLaRespuesta(respuesta, listOf(accessToken)))

    /** El texto como cadena JSON, con comillas y escapes. */
    private fun textoJson(texto: String): String = buildString {
        append('"')
        for (c in texto) {
            when {
                c == '"' -> append("\\\"")
                c == '\\' -> append("\\\\")
                c == '\n' -> append("\\n")
                c == '\r' -> append("\\r")
                c == '\t' -> append("\\t")
                c < ' ' -> append("\\u%04x".format(c.code))
                else -> append(c)
            }
        }
        append('"')
    }
}
