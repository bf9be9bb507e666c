package dev.lanrorel.livestudio.core.auth

/** Lo que queda de preparar una emisión en una plataforma: lista para salir, o el motivo del fallo. */
sealed interface ResultadoDifusion {
    /**
     * La emisión quedó creada.
     *
     * @property id el id de la emisión (YouTube: la transmisión; Facebook: el vivo).
     * @property clave la clave de la transmisión, sin la dirección del servidor.
     * @property enlace el enlace público, si la plataforma lo dio.
     */
    data class Lista(val id: String, val clave: String, val enlace: String? = null) : ResultadoDifusion

    /** No se pudo preparar; [motivo] es el texto que ve el usuario, sin tokens. */
    data class Error(val motivo: String) : ResultadoDifusion
}

/**
 * El motivo de una respuesta fallida: el `error.message` que mandó la plataforma (con los
 * [secretos] tapados), o el código HTTP si no mandó ninguno.
 */
internal fun motivoDeLaRespuesta(respuesta: RespuestaHttp, secretos: List<String>): String {
    @Suppress("UNCHECKED_CAST")
    val error = LectorJson.objeto(respuesta.cuerpo)?.get("error") as? Map<String, Any?>
    val mensaje = (error?.get("message") as? String)?.takeIf { it.isNotBlank() }
        ?: return "La plataforma respondió ${respuesta.codigo}."
    return Redaccion.ocultar(mensaje, secretos).trim()
}
