package dev.lanrorel.livestudio.ui.preparacion

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class ArmadoDelAsistenteTest {

    @Test
    fun elegirUnEquipoDelOtroLadoIntercambiaORechaza() {
        val armado = ArmadoDelPartido(localId = "a", visitanteId = "b")

        assertEquals(
            EleccionDeEquipo.Aplicada(ArmadoDelPartido("c", "b"), intercambiados = false),
            elegirEquipoEnElArmado(LadoDelPartido.LOCAL, "c", armado),
        )
        // B is already the visitor: picking it for local swaps both sides.
        assertEquals(
            EleccionDeEquipo.Aplicada(ArmadoDelPartido("b", "a"), intercambiados = true),
            elegirEquipoEnElArmado(LadoDelPartido.LOCAL, "b", armado),
        )
        // With this side empty there is nothing to swap, and the side that holds it is named.
        assertEquals(
            EleccionDeEquipo.Rechazada(LadoDelPartido.LOCAL),
            elegirEquipoEnElArmado(LadoDelPartido.VISITANTE, "a", ArmadoDelPartido(localId = "a")),
        )
    }

    @Test
    fun laDireccionDelServidorSeRevisaAlEscribirla() {
        val endpoint = endpointDeLaDireccion(" rtmp://127.0.0.1:1935/live/clave ")
        assertEquals("rtmp://127.0.0.1:1935/live/clave", endpoint?.url)
        assertFalse(direccionInvalida("srt://127.0.0.1:9000"))
        assertFalse(direccionInvalida("   "))
        assertTrue(direccionInvalida("127.0.0.1/live"))
        assertTrue(direccionInvalida("rtmp://"))
    }
}
