package dev.lanrorel.livestudio.ui.estudio

import android.os.Looper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Las reglas con las que la previa de la repetición agenda sus pedidos, y su camino de error. */
@RunWith(RobolectricTestRunner::class)
class ReproductorDeLaPreviaTest {

    private val pedido = PedidoDeLaPrevia("/clip.mp4", 1_000, 4_000, pausar = false, 640, 360)

    @Test
    fun laAgendaAtiendeCadaPedidoComoCorresponde() {
        assertEquals(RespuestaAlPedido.BUSCAR, AgendaDeLaPrevia.respuesta(null, pedido))
        // Only pausing cuts the running decode; only starting a drag keeps it; anything else seeks.
        assertEquals(RespuestaAlPedido.CORTAR, AgendaDeLaPrevia.respuesta(pedido, pedido.copy(pausar = true)))
        assertEquals(RespuestaAlPedido.NADA, AgendaDeLaPrevia.respuesta(pedido, pedido.copy(arrastrando = true)))
        assertEquals(
            RespuestaAlPedido.BUSCAR,
            AgendaDeLaPrevia.respuesta(pedido, pedido.copy(arrastrando = true, posicionMs = 2_000)),
        )
        // Two drags in a row keep decoding until the first one has shown something.
        val arrastre = pedido.copy(arrastrando = true)
        assertFalse(AgendaDeLaPrevia.abandonar(arrastre, arrastre.copy(posicionMs = 2_000), yaSeMostro = false))
        assertTrue(AgendaDeLaPrevia.abandonar(arrastre, arrastre.copy(posicionMs = 2_000), yaSeMostro = true))
        assertTrue(AgendaDeLaPrevia.abandonar(pedido, pedido.copy(posicionMs = 2_000), yaSeMostro = false))
        // End of file: the fragment loops, a stretch ends, a pause stays, nothing shown warns.
        val fin = pedido.copy(terminaElFragmento = true)
        assertEquals(FinDelArchivo.DAR_LA_VUELTA, AgendaDeLaPrevia.alTerminarElArchivo(fin, seMostro = false))
        assertEquals(FinDelArchivo.TERMINAR_EL_TRAMO, AgendaDeLaPrevia.alTerminarElArchivo(pedido, seMostro = true))
        assertEquals(FinDelArchivo.NADA, AgendaDeLaPrevia.alTerminarElArchivo(fin.copy(pausar = true), seMostro = true))
        assertEquals(
            FinDelArchivo.AVISAR_QUE_NO_HAY_IMAGEN,
            AgendaDeLaPrevia.alTerminarElArchivo(pedido.copy(pausar = true), seMostro = false),
        )
        // The bell groups posts: it rings once until the decoder thread attends it.
        val timbre = TimbreDeLaPrevia()
        assertTrue(timbre.tocar())
        assertFalse(timbre.tocar())
        timbre.atender()
        assertTrue(timbre.tocar())
    }

    @Test
    fun elVigiaReintentaUnaVezYDespuesPausa() {
        assertFalse(VigiaDeLaMarcha.estaEsperando(enMarcha = true, msSinCuadro = 299))
        assertTrue(VigiaDeLaMarcha.estaEsperando(enMarcha = true, msSinCuadro = 300))
        assertEquals(VigiaDeLaMarcha.AccionDelVigia.NADA, VigiaDeLaMarcha.decidir(false, 5_000, 0))
        assertEquals(VigiaDeLaMarcha.AccionDelVigia.NADA, VigiaDeLaMarcha.decidir(true, 1_499, 0))
        assertEquals(VigiaDeLaMarcha.AccionDelVigia.REINTENTAR, VigiaDeLaMarcha.decidir(true, 1_500, 0))
        assertEquals(VigiaDeLaMarcha.AccionDelVigia.PAUSAR, VigiaDeLaMarcha.decidir(true, 1_500, 1))
    }

    @Test
    fun decodificaAlTamanoDeLaCajaEnPares() {
        assertEquals(TamanoDeDecodificacion.Tamano(640, 360), TamanoDeDecodificacion.de(1920, 1080, 640, 640))
        // 1280x720 into 301x301 scales to 301x169.3: both sides step down to even numbers.
        assertEquals(TamanoDeDecodificacion.Tamano(300, 168), TamanoDeDecodificacion.de(1280, 720, 301, 301))
        assertNull(TamanoDeDecodificacion.de(640, 360, 1000, 600))
        assertEquals(270, RitmoDeLaPrevia.rotacionNormalizada(-90))
    }

    @Test
    fun unArchivoQueNoAbreAvisaQueNoHayImagen() {
        val avisos = mutableListOf<Boolean>()
        val reproductor = ReproductorDeLaPrevia({ avisos += it }, {}, { _, _ -> }, { _, _, _ -> })
        try {
            reproductor.mostrar(pedido.copy(ruta = "/no/existe/clip.mp4"))
            // The decoder thread is real; its notice comes back through the main looper.
            repeat(200) {
                if (avisos.isEmpty()) {
                    Thread.sleep(10)
                    shadowOf(Looper.getMainLooper()).idle()
                }
            }
            assertEquals(listOf(false), avisos)
        } finally {
            reproductor.soltar()
        }
    }
}
