package dev.lanrorel.livestudio.ui.estudio

import org.junit.Assert.assertEquals
import org.junit.Test

/** El fragmento de la repetición: largo mínimo, corrimientos dentro de lo disponible, atajos y la marcha de la hoja. */
class ReglasDeRepeticionTest {

    @Test
    fun elFragmentoGuardaSuLargoMinimoYQuedaDentroDelTramo() {
        assertEquals(Fragmento(9_000, 10_000), ReglasDeRepeticion.acotar(Fragmento(9_500, 9_600), 10_000))
        assertEquals(Fragmento(2_000, 5_000), ReglasDeRepeticion.acotar(Fragmento(5_000, 2_000), 10_000))
        assertEquals(Fragmento(2_000, 5_000), ReglasDeRepeticion.mover(Fragmento(1_000, 4_000), -5_000, 10_000, 2_000L..8_000L))
        // A handle stops one minimum length short of the other one.
        assertEquals(Fragmento(4_000, 5_000), ReglasDeRepeticion.moverAsa(Fragmento(2_000, 5_000), Asa.INICIO, 4_500, 10_000))
        assertEquals(Fragmento(2_000, 3_000), ReglasDeRepeticion.moverAsa(Fragmento(2_000, 5_000), Asa.FIN, 0, 10_000))
        assertEquals(Fragmento(80_000, 90_000), ReglasDeRepeticion.ultimos(10, 90_000))
        assertEquals(Fragmento(0, 5_000), ReglasDeRepeticion.alrededorDeUnGol(2_000, 90_000))
    }

    @Test
    fun laHojaSeReanclaConLoGrabadoYDaLaVueltaAlFinal() {
        val hoja = EstadoDeLaRepeticion(Fragmento(30_000, 40_000), 35_000, false, 90_000, emptyList())
        val reanclada = hoja.alReanclar(5_000, 0L..90_000L, listOf(10L))
        assertEquals(Fragmento(25_000, 35_000), reanclada.fragmento)
        assertEquals(30_000L, reanclada.cabezaMs)
        assertEquals(listOf(10L), reanclada.golesMs)

        val enMarcha = EstadoDeLaRepeticion(Fragmento(1_000, 2_000), 1_500, true, 90_000, emptyList())
        val vuelta = enMarcha.alAvanzar(5_000)
        assertEquals(1_000L, vuelta.cabezaMs)
        assertEquals(1, vuelta.vuelta)

        // "Last 40 s" is cut to what the buffer still holds.
        val corta = hoja.copy(disponible = 60_000L..90_000L).alElegirDuracion(40)
        assertEquals(Fragmento(60_000, 90_000), corta.fragmento)
    }
}
