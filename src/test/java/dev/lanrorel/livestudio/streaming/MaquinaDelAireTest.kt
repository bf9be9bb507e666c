package dev.lanrorel.livestudio.streaming

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** La máquina del aire encadena los tramos en su tiempo sobre el hilo del programador y vuelve a la cámara. */
class MaquinaDelAireTest {

    /** Anota cada pedido con el instante en que llegó; el archivo "roto" no abre. */
    private class Motor : MotorDeFuentes {
        val inicio = System.nanoTime()
        val pedidos = mutableListOf<Pair<String, Long>>()
        val camara = CountDownLatch(1)

        private fun anotar(que: String) = synchronized(pedidos) {
            pedidos += que to (System.nanoTime() - inicio) / 1_000_000
        }

        override fun ponerArchivo(ruta: String, desdeMs: Long, enBucle: Boolean) {
            if (ruta == "roto") throw java.io.FileNotFoundException(ruta)
            anotar("$ruta@$desdeMs")
        }

        override fun ponerCamara() {
            anotar("camara")
            camara.countDown()
        }

        override fun informarFallo(detalle: String) = anotar("fallo")
    }

    @Test
    fun encadenaLosTramosYVuelveALaCamaraASuTiempo() {
        val motor = Motor()
        val maquina = MaquinaDelAire(motor, ProgramadorDeHilos("prueba-aire"))

        // The empty piece is dropped: 300 ms of a, then 200 ms of b, then the camera.
        assertTrue(maquina.emitir(listOf(Tramo("a", 1_000, 1_300), Tramo("vacio", 50, 50), Tramo("b", 0, 200))))
        assertEquals(FuenteDelAire.ARCHIVO, maquina.fuente)
        assertTrue(motor.camara.await(5, TimeUnit.SECONDS))
        assertEquals(FuenteDelAire.CAMARA, maquina.fuente)

        val pedidos = synchronized(motor.pedidos) { motor.pedidos.toList() }
        assertEquals(listOf("a@1000", "b@0", "camara"), pedidos.map { it.first })
        val (_, enA) = pedidos[0]
        val (_, enB) = pedidos[1]
        val (_, enCamara) = pedidos[2]
        assertTrue("b a los ${enB - enA} ms", enB - enA >= 300)
        assertTrue("cámara a los ${enCamara - enA} ms", enCamara - enA >= 500)
    }

    @Test
    fun unTramoQueNoAbreDevuelveLaCamaraYCancelaElResto() {
        val motor = Motor()
        val maquina = MaquinaDelAire(motor, ProgramadorDeHilos("prueba-aire"))

        assertTrue(maquina.emitir(listOf(Tramo("a", 0, 100), Tramo("roto", 0, 100), Tramo("c", 0, 100))))
        assertTrue(motor.camara.await(5, TimeUnit.SECONDS))
        // Past the time c would have gone on air: it never does.
        Thread.sleep(400)
        assertEquals(listOf("a@0", "fallo", "camara"), synchronized(motor.pedidos) { motor.pedidos.map { it.first } })
        assertEquals(FuenteDelAire.CAMARA, maquina.fuente)

        // Nothing playable: not on air, and the camera stays without asking the engine again.
        assertFalse(maquina.emitir(listOf(Tramo("vacio", 10, 10))))
        assertEquals(4, motor.pedidos.size)
    }
}
