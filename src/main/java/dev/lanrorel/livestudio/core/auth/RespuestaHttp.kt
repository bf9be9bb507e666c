package dev.lanrorel.livestudio.core.auth

/** Lo que volvió de una petición: el código HTTP y el cuerpo ya leído. */
data class RespuestaHttp(val codigo: Int, val cuerpo: String)
