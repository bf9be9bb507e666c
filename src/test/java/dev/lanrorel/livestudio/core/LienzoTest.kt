package dev.lanrorel.livestudio.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test

/** El imán, el estirado con alineaciones, el gesto del dedo y el historial del editor del lienzo. */
class LienzoTest {
    private val d = 1e-4f

    private fun assertLugar(esperado: LugarEnElCuadro, real: LugarEnElCuadro) {
        assertEquals("x de $real", esperado.x, real.x, d)
        assertEquals("y de $real", esperado.y, real.y, d)
        assertEquals("ancho de $real", esperado.ancho, real.ancho, d)
        assertEquals("alto de $real", esperado.alto, real.alto, d)
    }

    @Test
    fun elImanSegunElAgarre() {
        val candidato = LugarEnElCuadro(0.3f, 0.3f, 0.2f, 0.2f)
        val guias = GuiasDelSnap(verticales = listOf(0.296f, 0.505f), horizontales = listOf(0.515f))
        // Dragging the right side snaps only its end: the left edge stays and the width grows.
        val lado = SnapDeElementos.pegar(candidato, guias, Agarre.LADO_DERECHO)
        assertLugar(LugarEnElCuadro(0.3f, 0.3f, 0.205f, 0.2f), lado.lugar)
        assertEquals(listOf(GuiaDelSnap(EjeDeLaGuia.VERTICAL, 0.505f, TipoDeGuia.BORDE)), lado.guias)
        // Moving the body keeps the size and the nearest point wins. The horizontal guide is near
        // (within 1.6× the threshold) but not caught: it is only warned about.
        val cuerpo = SnapDeElementos.pegar(candidato, guias, Agarre.CENTRO)
        assertLugar(LugarEnElCuadro(0.296f, 0.3f, 0.2f, 0.2f), cuerpo.lugar)
        assertEquals(listOf(GuiaDelSnap(EjeDeLaGuia.HORIZONTAL, 0.515f, TipoDeGuia.BORDE)), cuerpo.acercandose)
        // With a fixed ratio no snap keeps it (2 % tolerance), so the place stays free and the
        // guides that would have caught are only warned about.
        val fija = SnapDeElementos.pegarConLaProporcion(
            candidato, GuiasDelSnap(listOf(0.505f), listOf(0.49f)), Agarre.ESQUINA_INFERIOR_DERECHA, 1f,
        )
        assertLugar(candidato, fija.lugar)
        assertFalse(fija.pego)
        assertEquals(listOf(0.505f, 0.49f), fija.acercandose.map { it.valor })
    }

    @Test
    fun elGestoMueveEstiraYRespetaLasAlineaciones() {
        val a = Carrusel("a", lugar = LugarEnElCuadro(0.1f, 0.1f, 0.3f, 0.3f))
        val b = Carrusel("b", lugar = LugarEnElCuadro(0.6f, 0.1f, 0.3f, 0.3f))
        val m = Marcador(lugar = LugarEnElCuadro(0.6f, 0.7f, 0.35f, 0.2f))
        val capa = listOf(a, b, m)
        fun empezar(elegido: String?, x: Float, y: Float) =
            GestoDelLienzo.empezar(capa, elegido, x, y, 1000f, 1000f, 20f, null, 1f)

        assertNull(empezar(null, 950f, 950f))
        // Body drag: the right edge lands on b's left edge, and the gap to b is measured.
        val cuerpo = empezar(null, 250f, 250f)!!
        assertEquals("a" to Agarre.CENTRO, cuerpo.objetivoId to cuerpo.agarre)
        val pegado = cuerpo.mover(0.195f, 0f)
        assertLugar(LugarEnElCuadro(0.3f, 0.1f, 0.3f, 0.3f), pegado.nuevoLugar)
        assertEquals(0.6f, pegado.resultado.guiaVertical!!, d)
        assertEquals(listOf(7), cuerpo.mover(0.13f, 0f).medidas.map { it.porcentaje })

        // The corner of the chosen carousel resizes it with its ratio, and its centre, aligned
        // with b's centre line (0.25), stays on it instead of the top edge staying put.
        val esquina = empezar("a", 400f, 400f)!!
        assertEquals(Agarre.ESQUINA_INFERIOR_DERECHA, esquina.agarre)
        val estirado = esquina.mover(0.1f, 0.1f)
        assertLugar(LugarEnElCuadro(0.1f, 0.05f, 0.4f, 0.4f), estirado.nuevoLugar)
        assertEquals(0.25f, estirado.resultado.guiaHorizontal!!, d)

        // A carousel offers its side handles; the scoreboard, with a fixed ratio, does not.
        assertEquals(Agarre.LADO_DERECHO, empezar("a", 400f, 250f)!!.agarre)
        assertEquals(Agarre.CENTRO, empezar(Marcador.ID, 950f, 800f)!!.agarre)
    }

    @Test
    fun unaAlineacionSoloSeSostieneSobreSuGuia() {
        val lugar = LugarEnElCuadro(0.2f, 0.2f, 0.3f, 0.2f)
        val guias = GuiasDelSnap(listOf(0.5f), emptyList())
        val alineadas = ResizeAlineado.alineacionesDe(lugar, guias)
        assertEquals(listOf(AlineacionDelEje(EjeDeLaGuia.VERTICAL, 0.5f, PuntoAlineado.FIN)), alineadas)
        // Dragging the bottom-right corner: the right edge stays on 0.5, so the box grows leftwards.
        val sostenida = ResizeAlineado.estirar(lugar, Agarre.ESQUINA_INFERIOR_DERECHA, guias, alineadas, 0.1f, 0.1f)
        assertLugar(LugarEnElCuadro(0.1f, 0.2f, 0.4f, 0.3f), sostenida.lugar)
        assertEquals(alineadas, sostenida.alineaciones)
        // Once the guide is gone the alignment no longer anchors and is dropped.
        val suelta = ResizeAlineado.estirar(lugar, Agarre.ESQUINA_INFERIOR_DERECHA, GuiasDelSnap(emptyList(), emptyList()), alineadas, 0.1f, 0.1f)
        assertLugar(LugarEnElCuadro(0.2f, 0.2f, 0.4f, 0.3f), suelta.lugar)
        assertTrue(suelta.alineaciones.isEmpty())
    }

    @Test
    fun elHistorialDelEditor() {
        var estado = EstadoDelEditor()
        repeat(TOPE_DEL_HISTORIAL + 10) { estado = EditorDelLienzo.agregar(estado, TipoDeWidget.CARRUSEL) }
        assertEquals(TOPE_DEL_HISTORIAL, estado.pasado.size)
        repeat(TOPE_DEL_HISTORIAL + 5) { estado = EditorDelLienzo.deshacer(estado) }
        // Only the last 50 acts can be undone.
        assertEquals(10, estado.elementos.size)
        assertEquals(TOPE_DEL_HISTORIAL, estado.futuro.size)
        assertEquals("carrusel", estado.seleccionadoId)
        estado = EditorDelLienzo.rehacer(estado)
        assertEquals(11, estado.elementos.size)
        // A new act after undoing drops what could be redone.
        estado = EditorDelLienzo.agregar(estado, TipoDeWidget.MARCADOR)
        assertFalse(estado.puedeRehacer)
        assertSame(estado, EditorDelLienzo.agregar(estado, TipoDeWidget.MARCADOR))

        // A tap-and-release leaves no entry; panel adjustments record once while it stays open.
        val antes = estado.pasado.size
        assertSame(estado, EditorDelLienzo.soltarElArrastre(estado, estado.elementos))
        val marcador = estado.elementos.last() as Marcador
        estado = EditorDelLienzo.ajustarEnElPanel(estado, marcador.copy(opacidad = 0.5f))
        estado = EditorDelLienzo.ajustarEnElPanel(estado, marcador.copy(opacidad = 0.4f))
        assertEquals(antes + 1, estado.pasado.size)
        estado = EditorDelLienzo.deshacer(estado)
        assertEquals(1f, estado.elementos.last().opacidad)
    }
}
