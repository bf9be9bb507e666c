package dev.lanrorel.livestudio.streaming

/**
 * Las fuentes que el motor de emisión puede poner al aire.
 */
interface MotorDeFuentes {
    /** Pone el archivo en [ruta] desde [desdeMs], en bucle si [enBucle]. */
    fun ponerArchivo(ruta: String, desdeMs: Long, enBucle: Boolean = false)

    /** Vuelve a la cámara. */
    fun ponerCamara()

    /** Informa un fallo con su [detalle]. */
    fun informarFallo(detalle: String)
}
