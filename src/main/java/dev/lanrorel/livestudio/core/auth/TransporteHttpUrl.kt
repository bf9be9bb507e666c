/*
 * Sends HTTP requests over HttpURLConnection. The three public methods differ only in verb,
 * content type and Authorization header, and all go through one private routine. That routine
 * opens the connection, writes any body, reads the status and text, and disconnects.
 */
package dev.lanrorel.livestudio.core.auth

import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Implementación por defecto, apoyada en HttpURLConnection. No sigue redirecciones y
 * cierra la conexión al terminar.
 */
class TransporteHttpUrl(
    private val tiempoDeConexionMs: Int = 10_000,
    private val tiempoDeLecturaMs: Int = 15_000,
) : TransporteHttp {

    @Throws(IOException::class)
    override fun postFormulario(direccion: String, cuerpo: String): RespuestaHttp =
        ejecutar("POST", direccion, cuerpo, "application/x-www-form-urlencoded; charset=utf-8", null)

    @Throws(IOException::class)
    override fun postJson(direccion: String, cuerpo: String, autorizacion: String): RespuestaHttp =
        ejecutar("POST", direccion, cuerpo, "application/json; charset=utf-8", autorizacion)

    @Throws(IOException::class)
    override fun get(direccion: String, autorizacion: String?): RespuestaHttp =
        ejecutar("GET", direccion, null, null, autorizacion)

    @Throws(IOException::class)
    private fun ejecutar(
        metodo: String,
        direccion: String,
        cuerpo: String?,
        tipoDeContenido: String?,
        autorizacion: String?,
    ): RespuestaHttp {
        val conexion = URL(direccion).openConnection() as HttpURLConnection
        conexion.requestMethod = metodo
        conexion.connectTimeout = tiempoDeConexionMs
        conexion.readTimeout = tiempoDeLecturaMs
        // With redirects off, a 3xx status comes back to the caller as is, with its own body.
        conexion.instanceFollowRedirects = false
        conexion.setRequestProperty("Accept", "application/json")
        tipoDeContenido?.let { conexion.setRequestProperty("Content-Type", it) }
        autorizacion?.let { conexion.setRequestProperty("Authorization", it) }
        try {
            // GET passes a null body, so output is enabled only for the two POST methods.
            if (cuerpo != null) {
                conexion.doOutput = true
                conexion.outputStream.use { it.write(cuerpo.toByteArray(Charsets.UTF_8)) }
            }
            // Reading responseCode sends the request and must come before choosing which stream to
            // read.
            val codigo = conexion.responseCode
            val flujo = if (codigo in 200..299) conexion.inputStream else conexion.errorStream
            // errorStream can be null when a failed response has no body, and then the text is
            // empty.
            val texto = flujo?.use { it.readBytes().toString(Charsets.UTF_8) } ?: ""
            return RespuestaHttp(codigo, texto)
        } finally {
            // Runs even when writing or reading throws; the IOException still reaches the caller.
            conexion.disconnect()
        }
    }
}
