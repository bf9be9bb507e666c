/*
 * Connects a real GenericStreamClient to a loopback ServerSocket and checks that SalidaEnCurso
 * follows its callbacks. Each callback updates the output under its monitor and puts a result on a
 * blocking queue. The test polls those queues with a five-second timeout, so its checks wait for
 * the client's thread. An accepted connection puts the output on air, and closing it is a retried
 * drop; a port with no listener is a refused connection.
 */
package dev.lanrorel.livestudio.streaming

import com.pedro.common.ConnectChecker
import com.pedro.library.util.streamclient.GenericStreamClient
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.core.StreamEndpoint
import java.net.InetAddress
import java.net.ServerSocket
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * El estado de una salida sigue los avisos de su cliente: un servidor local (127.0.0.1) hace de
 * servidor de ingesta.
 */
class SalidaEnCursoTest {

    /** Una salida con su cliente; cada aviso pasa por la salida como lo hace LivePublisher. */
    private class Conexion(url: String) {
        val salida = SalidaEnCurso("Servidor", StreamEndpoint.fromUrl(url)!!)
        val fallos = LinkedBlockingQueue<FalloDeEmision>()
        val exitos = LinkedBlockingQueue<Unit>()
        /**
         * Delegation to ConectorDeRelleno covers every ConnectChecker callback except the two
         * overridden here.
         */
        val cliente = GenericStreamClient(object : ConnectChecker by ConectorDeRelleno() {
            override fun onConnectionSuccess() {
                // Callbacks arrive on the client's thread, so the output is changed under its own
                // lock.
                synchronized(salida) { salida.conexionEstablecida() }
                exitos.put(Unit)
            }

            override fun onConnectionFailed(reason: String) {
                fallos.put(synchronized(salida) { salida.fallo(reason) })
            }
        }).also { salida.cliente = it }

        init {
            cliente.connect(url)
        }
    }

    @Test
    fun conectaSaleAlAireYAlCortarElServidorEsUnaCaida() {
        // Port 0 takes a free local port, and use closes the server when the test ends.
        ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { servidor ->
            val conexion = Conexion("rtmp://127.0.0.1:${servidor.localPort}/live/test")
            val aceptada = servidor.accept()
            assertNotNull(conexion.exitos.poll(5, TimeUnit.SECONDS))
            assertEquals(EstadoConexion.AL_AIRE, conexion.salida.estado)
            assertTrue(conexion.cliente.isStreaming)

            aceptada.close()
            assertEquals(FalloDeEmision.EMISION_CAIDA, conexion.fallos.poll(5, TimeUnit.SECONDS))
            assertEquals(EstadoConexion.CONECTANDO, conexion.salida.estado)
            assertTrue(conexion.salida.reintenta)
            assertFalse(conexion.cliente.isStreaming)
        }
    }

    @Test
    fun sinNadieEscuchandoEsUnaConexionRechazadaConSuMotivo() {
        // The port is released at once, so nothing is listening when the client connects.
        val puertoLibre = ServerSocket(0, 1, InetAddress.getByName("127.0.0.1")).use { it.localPort }
        val conexion = Conexion("rtmp://127.0.0.1:$puertoLibre/live/test")
        assertEquals(FalloDeEmision.CONEXION_RECHAZADA, conexion.fallos.poll(5, TimeUnit.SECONDS))
        assertTrue(conexion.salida.motivo!!.contains("Connection refused"))
        assertFalse(conexion.salida.estuvoAlAire)
        assertEquals(EstadoConexion.CONECTANDO, conexion.salida.estado)

        // An ended publication leaves the output without connection and is not retried.
        assertEquals(FalloDeEmision.PUBLICACION_TERMINADA, conexion.salida.fallo("SSLException: close_notify"))
        assertEquals(EstadoConexion.SIN_CONEXION, conexion.salida.estado)
        assertFalse(conexion.salida.reintenta)
    }
}
