package dev.lanrorel.livestudio.ui

import android.app.Application
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.FrameLayout
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.unit.Density
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.OverlayAnchor
import dev.lanrorel.livestudio.core.OverlayItem
import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.ui.theme.BadgeAlAire
import dev.lanrorel.livestudio.ui.theme.MarcadorAlAire
import dev.lanrorel.livestudio.ui.theme.esquemaLivestudio
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import kotlin.math.abs

/** Lo que sale al aire, dibujado de verdad: marcador, placas, texto, carrusel y badge. */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class DibujoAlAireTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)

    private val rojo = 0xFFE53935.toInt()
    // The second team has no colour of its own: colorIndex 1 gives the palette's blue.
    private val azul = 0xFF3B82F6.toInt()
    private val liga = Liga(
        "l1", "Liga Sur", 0,
        equipos = listOf(Equipo("a", "Rojos", "ROJ", colorPrincipal = rojo), Equipo("b", "Azules", "AZU", colorIndex = 1)),
    )
    private val fondo = esquemaLivestudio.background.toArgb()

    @Test
    fun marcadorConLosDosEquiposYElReloj() {
        val equipos = OverlayViewBinder(app).equiposDeLaLiga(liga)
        val datos = DatosMarcador("Rojos", "Azules", "2", "1", "9:05", "2T")
        val d = Density(2f)
        val celdas = MarcadorCompose.disponer(app, EstiloMarcador.BARRA, datos, equipos = equipos, densidad = d).celdas
        val barra = MarcadorCompose.bitmap(app, EstiloMarcador.BARRA, datos, equipos = equipos, densidad = d)

        assertEquals(listOf(Pieza.LOCAL, Pieza.RESULTADO, Pieza.VISITANTE, Pieza.PERIODO, Pieza.MINUTO), celdas.map { it.pieza })
        assertEquals(listOf("Rojos", "2 \u2013 1", "Azules", "2T", "09:05"), celdas.map { it.texto })
        // One row, cells side by side with no gap, the bitmap exactly as wide as the row.
        celdas.zipWithNext { a, b -> assertEquals(a.derecha, b.x) }
        assertEquals(celdas.last().derecha, barra.width)
        assertEquals(90, barra.height)
        val (local, _, visitante, _, minuto) = celdas
        // The team border runs along the bottom of each name cell in the team's colour; the
        // colourless team shows its assigned palette colour, not white.
        assertEquals(rojo, barra.getPixel(local.derecha - 3, local.abajo - 1))
        assertEquals(azul, barra.getPixel(visitante.x + 3, visitante.abajo - 1))
        assertEquals(fondo, barra.getPixel(local.derecha - 3, local.y + 2))
        assertEquals(MarcadorAlAire.fondoReloj.toArgb(), barra.getPixel(minuto.x + 1, minuto.y + 2))
    }

    @Test
    fun unaPlacaPorEscena() {
        Biblioteca(GuardadoEnPreferencias(prefs)).guardarLiga(liga)
        LigaDelPartidoGuardada(app).guardar("l1")
        prefs.edit().putString(
            app.getString(R.string.partido_key),
            MatchStateCodec.encode(MatchState(equipo1 = "Rojos", equipo2 = "Azules", marcador1 = 2, marcador2 = 1)),
        ).commit()
        val binder = OverlayViewBinder(app)
        val escenas = EscenaGuardada(prefs, app)
        val placa = Placa("FINAL", "PARTIDO FINALIZADO")

        // EN_VIVO goes out as the waiting plate: crest·name, "vs", name·crest, the league above,
        // the home halo rising from the bottom and the away halo from the top.
        escenas.guardar(Escena.EN_VIVO)
        val espera = binder.escenaDeLaPlaca(placa)
        assertEquals(EscenaEmitida.ESPERA, espera.tipo)
        val dEspera = PlacaCompose.disponer(app, placa, 640, 360, Density(1f), espera)
        val textos = dEspera.renglones.associate { it.papel to it.texto }
        assertEquals("LIGA SUR", textos[PapelDePlaca.LIGA])
        assertEquals(listOf(PapelDePlaca.ESCUDO_LOCAL, PapelDePlaca.NOMBRE_LOCAL, PapelDePlaca.VS, PapelDePlaca.NOMBRE_VISITANTE, PapelDePlaca.ESCUDO_VISITANTE),
            (dEspera.renglones.filter { it.papel != PapelDePlaca.LIGA }.map { it.papel to it.x } + dEspera.escudos.map { it.papel to it.x }).sortedBy { it.second }.map { it.first })
        val enVivo = plano(binder.createPlaca(placa))
        // Each edge takes the tint of its own team, with the other team's halo fading in.
        assertTrue(rojoSobreAzul(enVivo.getPixel(320, 359)) > 40)
        assertTrue(rojoSobreAzul(enVivo.getPixel(320, 0)) < -40)

        // FINAL: the detail, then crest · score · crest, then both names; halos left and right.
        escenas.guardar(Escena.FINAL)
        val final = binder.escenaDeLaPlaca(placa)
        val dFinal = PlacaCompose.disponer(app, placa, 640, 360, Density(1f), final)
        val porPapel = dFinal.renglones.associateBy { it.papel }
        assertEquals("2 \u2013 1", porPapel.getValue(PapelDePlaca.RESULTADO).texto)
        assertEquals("Rojos \u00B7 Azules", porPapel.getValue(PapelDePlaca.NOMBRES_DE_LA_FINAL).texto)
        assertTrue(porPapel.getValue(PapelDePlaca.DETALLE).abajo <= porPapel.getValue(PapelDePlaca.RESULTADO).y)
        assertTrue(porPapel.getValue(PapelDePlaca.RESULTADO).abajo <= porPapel.getValue(PapelDePlaca.NOMBRES_DE_LA_FINAL).y)
        val (escudoLocal, escudoVisitante) = dFinal.escudos.sortedBy { it.x }
        assertTrue(escudoLocal.derecha <= porPapel.getValue(PapelDePlaca.RESULTADO).x)
        assertTrue(porPapel.getValue(PapelDePlaca.RESULTADO).derecha <= escudoVisitante.x)
        val alFinal = plano(binder.createPlaca(placa))
        assertCerca(halo(rojo), alFinal.getPixel(0, 180))
        assertCerca(halo(azul), alFinal.getPixel(639, 180))

        // With nothing on air the factory plate centres title over detail, with no halo.
        val fabrica = PlacaCompose.disponer(app, placa, 640, 360, Density(1f)).renglones
        assertEquals(listOf(PapelDePlaca.TITULO, PapelDePlaca.DETALLE), fabrica.map { it.papel })
        fabrica.forEach { assertTrue(abs(it.x + it.ancho / 2 - 320) <= 1) }
        assertTrue(fabrica[0].abajo <= fabrica[1].y)
        assertEquals(fondo, PlacaCompose.bitmap(app, placa, 640, 360, Density(1f)).getPixel(320, 0))
    }

    @Test
    fun textoEnSuAncla() {
        val contenedor = FrameLayout(app)
        val capas = OverlayCompositor(OverlayViewBinder(app))
        capas.attach(contenedor)
        capas.restore(listOf(OverlayItem("t1", "texto", "{local} {marcador_local}", anchor = OverlayAnchor.BOTTOM_RIGHT)))
        capas.renderText(mapOf("local" to "Rojos", "marcador_local" to "2"))
        val cuadro = plano(contenedor, 640, 360)
        val texto = (capas.findViewByTag("texto") as FrameLayout).getChildAt(0)
        val pildora = OverlayCompose.disponerTexto(app, "Rojos 2")
        // The pill sits 24 dp (24 px at mdpi) in from the right and bottom edges, at its own size.
        assertEquals(640 - 24, texto.right)
        assertEquals(360 - 24, texto.bottom)
        assertEquals(pildora.ancho, texto.width)
        assertEquals(pildora.alto, texto.height)
        val pintados = (texto.left until texto.right).sumOf { x -> (texto.top until texto.bottom).count { y -> cuadro.getPixel(x, y) == esquemaLivestudio.onSurface.toArgb() } }
        assertTrue(pintados > 50)
        assertEquals(0, cuadro.getPixel(texto.left - 2, texto.top + texto.height / 2))
    }

    @Test
    fun carruselPasaDeUnaImagenALaOtra() {
        val carpeta = File(app.filesDir, MediosDelCarrusel.CARPETA).apply { mkdirs() }
        listOf("rojo.png" to rojo, "azul.png" to azul).forEach { (nombre, color) ->
            val imagen = Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
            File(carpeta, nombre).outputStream().use { imagen.compress(Bitmap.CompressFormat.PNG, 100, it) }
        }
        val lienzo = LienzoDelCarrusel(MediosDelCarrusel.enLaApp(app.filesDir))
        val carrusel = Carrusel("c", listOf("rojo.png", "azul.png"), intervaloMs = 1000)

        val primero = lienzo.cuadro(carrusel, 0, 320, 180)!!
        assertEquals(rojo, primero.getPixel(10, 90))
        assertEquals(rojo, primero.getPixel(310, 90))
        // Nothing moved, so the same frame comes back without repainting.
        assertSame(primero, lienzo.cuadro(carrusel, 100, 320, 180))
        // Halfway through the 440 ms slide the red image has moved right and the blue one comes in
        // from the left.
        val mitad = lienzo.cuadro(carrusel, 780, 320, 180)!!
        assertEquals(azul, mitad.getPixel(10, 90))
        assertEquals(rojo, mitad.getPixel(310, 90))
        val segundo = lienzo.cuadro(carrusel, 1000, 320, 180)!!
        assertEquals(azul, segundo.getPixel(10, 90))
        assertEquals(azul, segundo.getPixel(310, 90))
        // After the last image the carousel starts over.
        assertEquals(rojo, lienzo.cuadro(carrusel, 2000, 320, 180)!!.getPixel(160, 90))
    }

    @Test
    fun badgeDeRepeticionArribaALaIzquierda() {
        val d = Density(2f)
        val badge = BadgeDeLaRepeticion.enElCuadro(app, 1280, 720, d)
        val puesto = BadgeDeLaRepeticion.disponer(app, 1280, 720, d)
        // 24 dp margin at density 2; the pill is 7 % of the frame height.
        assertEquals(48, puesto.x)
        assertEquals(48, puesto.y)
        assertEquals(50, puesto.altoDeLaPildora)
        assertEquals(1280 to 720, badge.width to badge.height)
        val medio = puesto.y + puesto.altoDeLaPildora / 2
        assertEquals(BadgeAlAire.fondo.toArgb(), badge.getPixel(puesto.x + 3, medio))
        assertEquals(BadgeAlAire.fondo.toArgb(), badge.getPixel(puesto.derecha - 3, medio))
        assertEquals(0, badge.getPixel(puesto.x - 2, medio))
        assertEquals(0, badge.getPixel(puesto.derecha + 2, medio))
        assertEquals(0, badge.getPixel(640, 360))
        val tinta = BadgeAlAire.tinta.toArgb()
        assertTrue((puesto.x until puesto.derecha).any { x -> badge.getPixel(x, medio) == tinta })
    }

    /** The team colour at the halo's 0.45 alpha over the plate background, near its anchor. */
    private fun halo(color: Int): Int {
        fun canal(desplazamiento: Int): Int {
            val c = (color shr desplazamiento) and 0xFF
            val f = (fondo shr desplazamiento) and 0xFF
            return (f + (c - f) * 0.44f).toInt()
        }
        return (0xFF shl 24) or (canal(16) shl 16) or (canal(8) shl 8) or canal(0)
    }

    private fun rojoSobreAzul(pixel: Int) = ((pixel shr 16) and 0xFF) - (pixel and 0xFF)

    private fun assertCerca(esperado: Int, real: Int) {
        val cerca = listOf(16, 8, 0).all { abs(((esperado shr it) and 0xFF) - ((real shr it) and 0xFF)) <= 8 }
        assertTrue("esperado ${Integer.toHexString(esperado)}, real ${Integer.toHexString(real)}", cerca)
    }

    private fun plano(vista: View, ancho: Int = 640, alto: Int = 360): Bitmap {
        vista.measure(View.MeasureSpec.makeMeasureSpec(ancho, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(alto, View.MeasureSpec.EXACTLY))
        vista.layout(0, 0, ancho, alto)
        return Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888).also { vista.draw(Canvas(it)) }
    }
}
