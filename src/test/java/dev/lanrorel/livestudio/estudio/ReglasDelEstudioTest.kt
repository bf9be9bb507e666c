package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.Fragmento
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** Las reglas puras del motor: el aire, el acotado de la repetición, los cuadros reusados y el back. */
class ReglasDelEstudioTest {

    @Test
    fun laRepeticionAvanzaYVuelveSolaAlVivo() {
        val rep = Aire.EnRepeticion(desdeMs = 0, largoMs = 1_000)
        val media = rep.avanzar(400)
        assertEquals(Aire.EnRepeticion(0, 1_000, 400), media)
        assertSame(media, media.avanzar(0))
        assertEquals(Aire.EnVivo, media.avanzar(600))
        // Preparing does not move, and already counts as a clip.
        val preparando = Aire.Preparando(0, 1_000)
        assertSame(preparando, preparando.avanzar(5_000))
        assertTrue(preparando.conClip)
        assertFalse(Aire.EnVivo.conClip)
    }

    @Test
    fun elPedidoSeAcotaAlBufferYALoDisponible() {
        // Reversed bounds are ordered, then clamped to the buffer.
        assertEquals(Fragmento(0, 5_000), acortarALoDisponible(Fragmento(9_000, -500), null, 5_000))
        assertEquals(Fragmento(2_000, 3_000), Fragmento(1_000, 3_000).acortarALoDisponible(2_000L..4_000L, 90_000))
        // Wholly before what is available: nothing left to send.
        assertEquals(0L, Fragmento(0, 1_000).acortarALoDisponible(2_000L..4_000L, 90_000).largoMs)
        assertEquals(Fragmento(0, 0), acortarALoDisponible(Fragmento(0, 1_000), null, 0))
    }

    @Test
    fun elCuadroEnCacheSeRehaceSoloAlCambiarLaClaveYNoGuardaUnNulo() {
        val cache = CuadroEnCache<String>()
        val chica = ClaveDelCuadro(1920, 1080, 2f)
        assertNull(cache.obtener(chica) { null })
        assertEquals("a", cache.obtener(chica) { "a" })
        assertEquals("a", cache.obtener(chica) { "b" })
        // A failed draw under a new key keeps the last good one for its key.
        assertNull(cache.obtener(ClaveDelCuadro(1920, 1080, 3f)) { null })
        assertEquals("a", cache.obtener(chica) { "c" })
        assertEquals("d", cache.obtener(ClaveDelCuadro(1080, 1920, 2f)) { "d" })
    }

    @Test
    fun elParDeCuadrosAlternaYSoloRehaceElDeOtraMedida() {
        class Cuadro(val ancho: Int, val alto: Int)
        var creados = 0
        val par = ParDeCuadros({ a, b -> creados++; Cuadro(a, b) }, { it.ancho to it.alto })
        val uno = par.siguiente(10, 10)
        val otro = par.siguiente(10, 10)
        assertTrue(uno !== otro)
        assertSame(uno, par.siguiente(10, 10))
        val mayor = par.siguiente(20, 10)
        assertSame(uno, par.siguiente(10, 10))
        assertSame(mayor, par.siguiente(20, 10))
        assertEquals(3, creados)
    }

    @Test
    fun elBackCierraLaHojaAntesQueNadaYAlAireNoSale() {
        assertEquals(DestinoDelBack.CERRAR_LA_HOJA, queHaceElBack(hayHojaDeRepeticion = true, alAire = true))
        assertEquals(DestinoDelBack.AL_FONDO, queHaceElBack(hayHojaDeRepeticion = false, alAire = true))
        assertEquals(DestinoDelBack.SALIR, queHaceElBack(hayHojaDeRepeticion = false, alAire = false))
    }
}
