package dev.lanrorel.livestudio.core.auth

import java.io.IOException

/** Lo único que necesitamos: enviar una petición y leer la respuesta. */
interface TransporteHttp {
    @Throws(IOException::class)
    fun postFormulario(direccion: String, cuerpo: String): RespuestaHttp

    @Throws(IOException::class)
    fun postJson(direccion: String, cuerpo: String, autorizacion: String): RespuestaHttp

    /**
     * A null autorizacion leaves out the Authorization header, while postJson must always send
     * one.
     */
    @Throws(IOException::class)
    fun get(direccion: String, autorizacion: String? = null): RespuestaHttp
}
