package dev.lanrorel.livestudio.streaming

import com.pedro.library.util.streamclient.StreamBaseClient

import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.core.StreamEndpoint

/**
 * El estado vivo de una salida: su cliente, su estado de conexión y el registro de cierre
 * (si llegó a salir al aire y si la publicación terminó).
 */
class SalidaEnCurso(
    val nombre: String,
    val endpoint: StreamEndpoint,
    val enlace: String? = null,
) {
    var cliente: StreamBaseClient? = null
    var estado: EstadoConexion = EstadoConexion.CONECTANDO
    var estuvoAlAire: Boolean = false
        private set
    /** Número de reintentos desde la última conexión establecida. */
    var intentos: Int = 0
        private set
    /** Motivo del último corte, o null si no hay o está en blanco. */
    var motivo: String? = null
        private set
    /** Se cerró con la publicación terminada: no se reintenta. */
    var publicacionTerminada: Boolean = false
        private set

    /** Se reintenta solo si la publicación no terminó. */
    val reintenta: Boolean get() = !publicacionTerminada

    /**
     * Resets retry count and reason. estuvoAlAire stays true from then on, which changes how later
     * failures are classified.
     */
    fun conexionEstablecida() {
        estuvoAlAire = true
        intentos = 0
        motivo = null
        estado = EstadoConexion.AL_AIRE
    }

    fun desconectada() { estado = EstadoConexion.FUERA }

    /** Pasa a reintentar, anotando el motivo y contando el intento. */
    fun reintentando(motivo: String?) {
        // A blank reason is stored as null, e.g. "  " becomes null.
        this.motivo = motivo?.ifBlank { null }
        intentos++
        estado = EstadoConexion.CONECTANDO
    }

    /**
     * Clasifica un fallo de conexión y anota el estado; si la publicación terminó, la salida
     * queda sin conexión, y si no, vuelve a conectando. Devuelve el diagnóstico.
     */
    fun fallo(motivo: String?, cuadrosEnviados: Long = cuadrosDelCliente()): FalloDeEmision {
        // The classification uses whether the output ever went live and the frames sent. Unlike
        // reintentando, this does not count an attempt.
        val diagnostico = DiagnosticoDeEmision.clasificar(motivo, estuvoAlAire, cuadrosEnviados)
        this.motivo = motivo?.ifBlank { null }
        if (diagnostico == FalloDeEmision.PUBLICACION_TERMINADA) {
            // Nothing in this class clears this flag again, so reintenta stays false for good.
            publicacionTerminada = true
            estado = EstadoConexion.SIN_CONEXION
        } else {
            estado = EstadoConexion.CONECTANDO
        }
        return diagnostico
    }

    /**
     * Cuadros de vídeo que el cliente dio por enviados; 0 sin cliente o si la consulta falla.
     */
    fun cuadrosDelCliente(): Long =
        runCatching { cliente?.sentVideoFrames ?: 0L }.getOrDefault(0L)
}
