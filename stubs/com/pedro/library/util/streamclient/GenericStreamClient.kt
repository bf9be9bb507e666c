// Stand-in de RootEncoder (com.pedro.library.util.streamclient), que ningún registro sirve: el
// cliente RTMP/SRT de una salida. Abre una conexión TCP al servidor y puerto de la URL y avisa por su
// ConnectChecker; no hace el saludo del protocolo ni manda cuadros: nada se codifica.
package com.pedro.library.util.streamclient

import com.pedro.common.ConnectChecker
import java.io.IOException
import java.net.InetSocketAddress
import java.net.Socket

class GenericStreamClient(private val connectChecker: ConnectChecker) : StreamBaseClient() {

    @Volatile private var socket: Socket? = null
    @Volatile private var detenido = true

    @Volatile var isStreaming: Boolean = false
        private set

    // Nothing is encoded, so no frame is ever sent.
    override val sentVideoFrames: Long get() = 0L

    /** Conecta con el servidor de [url] en un hilo propio y avisa el resultado. */
    fun connect(url: String) {
        disconnect(avisar = false)
        detenido = false
        Thread({ conectar(url) }, "stream-client").apply { isDaemon = true }.start()
    }

    /** Corta la conexión y avisa la desconexión. */
    fun disconnect() = disconnect(avisar = true)

    private fun disconnect(avisar: Boolean) {
        val estaba = !detenido
        detenido = true
        isStreaming = false
        socket?.let { runCatching { it.close() } }
        socket = null
        if (estaba && avisar) connectChecker.onDisconnect()
    }

    private fun conectar(url: String) {
        connectChecker.onConnectionStarted(url)
        val destino = direccion(url)
        if (destino == null) {
            connectChecker.onConnectionFailed("malformed url: $url")
            return
        }
        val nuevo = Socket()
        try {
            socket = nuevo
            nuevo.connect(destino, TIEMPO_DE_CONEXION_MS)
        } catch (e: IOException) {
            runCatching { nuevo.close() }
            if (!detenido) connectChecker.onConnectionFailed(motivo(e))
            return
        }
        if (detenido) {
            runCatching { nuevo.close() }
            return
        }
        isStreaming = true
        connectChecker.onConnectionSuccess()
        // Reads until the server closes its side: that is a failure of an output that was on air.
        val motivo = try {
            val entrada = nuevo.getInputStream()
            val basura = ByteArray(1024)
            while (entrada.read(basura) >= 0) Unit
            "java.io.EOFException: the server closed the connection"
        } catch (e: IOException) {
            motivo(e)
        }
        runCatching { nuevo.close() }
        if (detenido) return
        isStreaming = false
        detenido = true
        connectChecker.onConnectionFailed(motivo)
    }

    private fun motivo(e: Exception) = "${e.javaClass.name}: ${e.message}"

    /** El servidor y el puerto de la URL; sin puerto, el del protocolo. */
    private fun direccion(url: String): InetSocketAddress? {
        val esquema = url.substringBefore("://", "").lowercase()
        val autoridad = url.substringAfter("://", "").substringBefore('/')
        val host = autoridad.substringBefore(':')
        if (host.isEmpty()) return null
        val puerto = autoridad.substringAfter(':', "").toIntOrNull()
            ?: PUERTOS[esquema] ?: return null
        return runCatching { InetSocketAddress(host, puerto) }.getOrNull()
    }

    private companion object {
        const val TIEMPO_DE_CONEXION_MS = 5_000
        val PUERTOS = mapOf("rtmp" to 1935, "rtmps" to 443, "srt" to 9000)
    }
}
