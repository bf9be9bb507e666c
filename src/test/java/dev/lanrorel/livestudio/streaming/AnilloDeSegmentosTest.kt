package dev.lanrorel.livestudio.streaming

import dev.lanrorel.livestudio.estudio.AnilloDeSegmentos
import dev.lanrorel.livestudio.estudio.Segmento
import dev.lanrorel.livestudio.estudio.Toma
import dev.lanrorel.livestudio.ui.estudio.Fragmento
import org.junit.Assert.assertEquals
import org.junit.Test

/** El buffer de la repetición: cortes, tomas de un fragmento, goles de la ventana y descarte con retención. */
class AnilloDeSegmentosTest {

    @Test
    fun cortaTomaYDescartaSoloSinRetenciones() {
        val borrados = mutableListOf<String>()
        val anillo = AnilloDeSegmentos(largoMs = 10_000) { borrados += it.nombre }
        // The first cut only marks the start.
        anillo.cerrarSegmento(1_000, "a")
        anillo.cerrarSegmento(4_000, "a")
        anillo.cerrarSegmento(8_000, "b")
        assertEquals(listOf(Segmento("a", 1_000, 4_000), Segmento("b", 4_000, 8_000)), anillo.segmentos())
        assertEquals(8_000L, anillo.fronteraMs())

        // A fragment across the cut gives one take per segment, clipped to its ends.
        assertEquals(
            listOf(Toma(Segmento("a", 1_000, 4_000), 3_000, 4_000), Toma(Segmento("b", 4_000, 8_000), 4_000, 5_000)),
            anillo.tomasPara(Fragmento(5_000, 3_000)),
        )

        anillo.marcarGol(2_000)
        anillo.marcarGol(7_000)
        assertEquals(listOf(7_000L), anillo.golesVigentes(12_000))

        // Held, nothing goes even when it leaves the window; the last release discards it.
        anillo.retener()
        anillo.retener()
        anillo.cerrarSegmento(15_000, "c")
        anillo.soltar(15_000)
        assertEquals(emptyList<String>(), borrados)
        anillo.soltar(15_000)
        anillo.soltar(15_000)
        assertEquals(listOf("a"), borrados)
        assertEquals(listOf("b", "c"), anillo.segmentos().map { it.nombre })
    }
}
