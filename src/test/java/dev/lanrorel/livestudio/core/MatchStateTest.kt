package dev.lanrorel.livestudio.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Test

/** El reloj del partido y sus períodos. */
class MatchStateTest {
    @Test
    fun elRelojSumaSoloLoCorrido() {
        var partido = MatchState().arrancarReloj(0L).arrancarReloj(30_000L)
        partido = partido.pausarReloj(61_000L)
        // Pausing again adds nothing, and the clock does not run while stopped.
        assertEquals(partido, partido.pausarReloj(100_000L))
        assertEquals("1:01", partido.relojTexto(500_000L))
        // A manual mm:ss adjust while running restarts the segment at the adjust instant.
        partido = partido.arrancarReloj(100_000L).ajustarReloj(12, 75, 130_000L)
        assertEquals("13:00", partido.relojTexto(131_000L))
        assertEquals("95:07", MatchState(relojJugadoMs = 5_707_000L).relojTexto(0L))
        assertEquals(0, partido.sumar(Lado.DOS, -1).marcador2)
    }

    @Test
    fun losPeriodosPausanYSeAcotan() {
        val corriendo = MatchState().arrancarReloj(0L)
        val descanso = corriendo.siguientePeriodo(45_000L)
        assertEquals(MatchState(periodo = 1, relojJugadoMs = 45_000L), descanso)
        assertEquals("Descanso", descanso.variables(0L)["periodo"])
        assertEquals("Final", descanso.irAlPeriodo(9, 0L).siguientePeriodo(0L).etiquetaPeriodo())
        assertEquals(0, MatchState().periodoAnterior(0L).periodo)
    }

    @Test
    fun alRestaurarUnRelojOlvidadoSeDetiene() {
        val arrancado = MatchState(relojJugadoMs = 60_000L).arrancarReloj(0L)
        assertSame(arrancado, arrancado.restaurar(MatchState.TOLERANCIA_MS))
        val restaurado = arrancado.restaurar(MatchState.TOLERANCIA_MS + 1)
        // More than 3 h away: stopped, and the forgotten segment is not counted.
        assertEquals(MatchState(relojJugadoMs = 60_000L), restaurado)
    }
}
