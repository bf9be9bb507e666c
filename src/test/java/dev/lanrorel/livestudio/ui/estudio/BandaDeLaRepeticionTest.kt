package dev.lanrorel.livestudio.ui.estudio

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test

/** La banda de la repetición: del tiempo a la x y de la x a lo que hay bajo el dedo. */
class BandaDeLaRepeticionTest {

    @Test
    fun elTiempoYLaXSeCorrespondenDentroDeLaPista() {
        // A 100 px band with 10 px margins shows 1000..2000 ms over its 80 px track.
        assertEquals(30f, ZonasDeLaBanda.xDelInstante(1_250, 1_000, 2_000, 100f, 10f), 1e-4f)
        assertEquals(10f, ZonasDeLaBanda.xDelInstante(500, 1_000, 2_000, 100f, 10f), 1e-4f)
        assertEquals(90f, ZonasDeLaBanda.xDelInstante(2_500, 1_000, 2_000, 100f, 10f), 1e-4f)
        assertEquals(10f, ZonasDeLaBanda.xDelInstante(1_500, 1_000, 1_000, 100f, 10f), 1e-4f)
        // Going back: 20 px of finger are 250 ms, in either direction; no track gives no shift.
        assertEquals(250L, ZonasDeLaBanda.corrimientoDePixeles(20f, 1_000, 2_000, 100f, 10f))
        assertEquals(-250L, ZonasDeLaBanda.corrimientoDePixeles(-20f, 1_000, 2_000, 100f, 10f))
        assertEquals(0L, ZonasDeLaBanda.corrimientoDePixeles(20f, 1_000, 2_000, 15f, 10f))
    }

    @Test
    fun loQueHayBajoElDedo() {
        // A fragment narrower than a handle gets its handles spread apart, inside the band.
        assertEquals(AsasDeLaBanda(41f, 61f), ZonasDeLaBanda.ubicar(50f, 52f, 100f, 20f))
        assertEquals(AsasDeLaBanda(10f, 30f), ZonasDeLaBanda.ubicar(2f, 4f, 100f, 20f))
        assertEquals(AsasDeLaBanda(20f, 70f), ZonasDeLaBanda.ubicar(20f, 70f, 100f, 20f))

        // Block 30..70 inside the recorded span 10..90, handles of radius 10, head at 50.
        fun en(x: Float, cabezaX: Float? = 50f) = ZonasDeLaBanda.de(x, 30f, 70f, 10f, 90f, 10f, cabezaX, 8f)
        assertEquals(ZonaDeLaBanda.INICIO, en(35f))
        assertEquals(ZonaDeLaBanda.FIN, en(66f))
        assertEquals(ZonaDeLaBanda.CABEZA, en(45f))
        assertEquals(ZonaDeLaBanda.BANDA, en(45f, cabezaX = null))
        // The head inside the block wins over a handle it sits on.
        assertEquals(ZonaDeLaBanda.CABEZA, ZonasDeLaBanda.de(32f, 30f, 70f, 10f, 90f, 10f, 31f, 8f))
        assertNull(en(85f))
        assertNull(en(95f))

        // A tap picks the nearest goal mark within reach.
        assertEquals(1, ZonasDeLaBanda.muescaDe(44f, listOf(30f, 46f, 50f), 5f))
        assertNull(ZonasDeLaBanda.muescaDe(40f, listOf(30f, 50f), 5f))
    }

    @Test
    fun arrastrarUnAsaNoSacaElFragmentoDeLoGrabado() {
        // A 60 s buffer that holds 20..30 s, shown on the same 100 px band.
        val hoja = EstadoDeLaRepeticion(Fragmento(22_000, 27_000), 24_000, false, 60_000, emptyList(), disponible = 20_000L..30_000L)
        val corrimiento = ZonasDeLaBanda.corrimientoDePixeles(-40f, 20_000, 30_000, 100f, 10f)
        assertEquals(-5_000L, corrimiento)
        assertEquals(Fragmento(20_000, 27_000), hoja.alMoverElAsa(Asa.INICIO, hoja.fragmento.inicioMs + corrimiento).fragmento)
        assertEquals(Fragmento(22_000, 30_000), hoja.alMoverElAsa(Asa.FIN, hoja.fragmento.finMs - corrimiento).fragmento)
    }
}
