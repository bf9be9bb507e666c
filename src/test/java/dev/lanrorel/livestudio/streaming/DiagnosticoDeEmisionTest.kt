package dev.lanrorel.livestudio.streaming

import org.junit.Assert.assertEquals
import org.junit.Test

/** Por qué se cortó una emisión, según el motivo del cliente y si llegó a salir. */
class DiagnosticoDeEmisionTest {

    @Test
    fun clasificaElFallo() {
        fun clasificar(motivo: String?, alAire: Boolean = false, cuadros: Long = 0) =
            DiagnosticoDeEmision.clasificar(motivo, alAire, cuadros)

        assertEquals(FalloDeEmision.CONEXION_RECHAZADA, clasificar("java.net.ConnectException: Connection refused"))
        assertEquals(FalloDeEmision.CONEXION_RECHAZADA, clasificar("java.net.UnknownHostException: ingest.invalid"))
        assertEquals(FalloDeEmision.PUBLICACION_TERMINADA, clasificar("SSLException: Received close_notify during handshake"))
        // The stream marker alone, without the TLS close, is not an ended publication.
        assertEquals(FalloDeEmision.EMISION_CAIDA, clasificar("configure stream failed"))
        assertEquals(FalloDeEmision.EMISION_CAIDA, clasificar("  "))
        // Once on air, or with frames sent, any failure is a drop.
        assertEquals(FalloDeEmision.EMISION_CAIDA, clasificar("Connection refused", alAire = true))
        assertEquals(FalloDeEmision.EMISION_CAIDA, clasificar("Connection refused", cuadros = 1))
    }
}
