package dev.lanrorel.livestudio.core

import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import java.util.Locale

/** Lo que se guarda como texto vuelve igual al leerse, y los formatos viejos se siguen leyendo. */
class CodecsTest {

    @Test
    fun destinosEnSusCuatroFormas() {
        val destinos = listOf(
            Destino(Plataforma.YOUTUBE, "clave|con\\barra"),
            Destino.GRABAR,
            Destino(Plataforma.FACEBOOK, "fb", enlace = "https://www.facebook.com/watch/?v=42", idDeLaEmision = "42"),
            Destino(
                null, "", TipoDestino.A_MANO,
                StreamEndpoint(StreamProtocol.SRT, "srt://127.0.0.1:9000", 200, "id|1", "llave"),
            ),
        )
        assertEquals(DestinosGuardados(destinos, setOf(0, 3)), DestinosCodec.decode(DestinosCodec.encode(destinos, setOf(0, 3))))

        // An unknown platform drops its line and the later active index moves down; the 5-field
        // PUBLICADO has no id and PRUEBA becomes a hand-entered address.
        val viejos = DestinosCodec.decode(
            "1|TWITCH|x\n1|PUBLICADO|FACEBOOK|k|https://www.facebook.com/watch/?v=7\n|PRUEBA|rtmp://127.0.0.1/live/a",
        )
        assertEquals(
            DestinosGuardados(
                listOf(
                    Destino(Plataforma.FACEBOOK, "k", enlace = "https://www.facebook.com/watch/?v=7"),
                    Destino(null, "", TipoDestino.A_MANO, StreamEndpoint(StreamProtocol.RTMP, "rtmp://127.0.0.1/live/a")),
                ),
                setOf(0),
            ),
            viejos,
        )
    }

    @Test
    fun partidoConNombresEscapadosYRelojCorriendo() {
        val corriendo = MatchState(
            equipo1 = "Atlético|Sur\\B", equipo2 = "Club\nNorte", marcador1 = 2, marcador2 = 1, periodo = 2,
            relojCorriendo = true, relojJugadoMs = 1_234_000L, relojArrancadoEnMs = 1_700_000_000_000L,
        )
        assertEquals(corriendo, MatchStateCodec.decode(MatchStateCodec.encode(corriendo)))
        val detenido = corriendo.pausarReloj(1_700_000_060_000L)
        assertEquals(detenido, MatchStateCodec.decode(MatchStateCodec.encode(detenido)))
        // A start instant that is not a number, or a field missing, rejects the whole line.
        assertNull(MatchStateCodec.decode("FUTBOL|a|b|1|0|0|1|0|ayer"))
        assertNull(MatchStateCodec.decode("FUTBOL|a|b|1|0|0|1|0"))
    }

    @Test
    fun capaAcotadaYLineasAjenas() {
        val capa = listOf(
            Marcador(lugar = LugarEnElCuadro(0.02f, 0.02f, 0.96f, 0.25f), opacidad = 0.8f),
            Carrusel(
                "carrusel-2", listOf("carrusel-1-0.jpg", "carrusel-1-1.jpg"), 5000L,
                SentidoDelSlide.DERECHA_A_IZQUIERDA, Encuadre.CONTENER, LugarEnElCuadro(0.1f, 0.5f, 0.3f, 0.4f), 0.5f,
            ),
        )
        assertEquals(capa, CapaCodec.decode(CapaCodec.encode(capa)))
        // Out-of-range values are stored bounded, and a line of an unknown type is skipped.
        val fuera = Carrusel("c", List(12) { "$it.jpg" }, 60_000L, lugar = LugarEnElCuadro(0.9f, 0f, 0.3f, 0.02f))
        assertEquals(
            listOf(fuera.copy(imagenes = fuera.imagenes.take(10), intervaloMs = 8000L, lugar = LugarEnElCuadro(0.7f, 0f, 0.3f, 0.08f))),
            CapaCodec.decode("texto|x\n" + CapaCodec.encode(listOf(fuera))),
        )
    }

    @Test
    fun etiquetasYFormatosViejos() {
        val items = listOf(
            OverlayItem("1", "gol", "¡Gol de {local}!|\n", "pulso", "escudo.png", OverlayAnchor.TOP_RIGHT, visible = false),
            OverlayItem("2", "minuto", "{reloj}"),
        )
        assertEquals(items, OverlayPresetCodec.decode(OverlayPresetCodec.encode(items)))
        // 8 fields carry an image and no anchor; 7 with coordinates carry neither; an empty tag is dropped.
        assertEquals(
            listOf(
                OverlayItem("3", "marca", "t", "a", "img.png", null, true),
                OverlayItem("4", "x", "t", null, null, null, false),
            ),
            OverlayPresetCodec.decode("3|marca|t|a|img.png|0.1|0.2|1\n4|x|t||0.5|0.5|0\n5||t||||1"),
        )
    }

    @Test
    fun ajustesDelMarcador() {
        val ajustes = AjustesDelMarcador(EstiloMarcador.DOS_RENGLONES, CeldasDelMarcador(mostrarTiempo = false))
        assertEquals(ajustes, AjustesDelMarcadorCodec.decode(AjustesDelMarcadorCodec.encode(ajustes)))
        assertEquals(AjustesDelMarcador(), AjustesDelMarcadorCodec.decode("RARO|si"))
    }

    @Test
    fun posicionDelPanelYSuGeometria() {
        // The app runs in Spanish, where the default decimal mark is a comma.
        val antes = Locale.getDefault()
        Locale.setDefault(Locale.forLanguageTag("es-AR"))
        try {
            val posicion = PosicionDelPanel(0.25f, 0.125f)
            assertEquals(posicion, PosicionDelPanelCodec.decode(PosicionDelPanelCodec.encode(posicion)))
        } finally {
            Locale.setDefault(antes)
        }
        assertEquals(PosicionDelPanel(1f, 0f), PosicionDelPanelCodec.decode("1.7;-3"))
        assertNull(PosicionDelPanelCodec.decode("NaN;0.5"))

        // Screen 1000×600, panel 300×200, margin 16: 668 px of travel across, 368 down.
        val libre = encaje(1000f, 600f, 300f, 200f, 16f, 48f)
        val punto = puntoDe(posicionPorDefecto(horizontal = true), libre)
        assertEquals(Punto(684f, 200f), punto)
        assertEquals(PosicionDelPanel(1f, 0.5f), fraccionDe(punto, libre))
        // Above the handle the panel stops at its lowest allowed fraction.
        assertEquals(48f / 368f, fraccionDe(Punto(684f, 0f), libre).y, 1e-6f)
        // A panel wider than the screen is centred and does not travel.
        val grande = encaje(200f, 600f, 300f, 200f, 16f, 48f)
        assertEquals(-50f, puntoDe(PosicionDelPanel(1f, 0.5f), grande).x, 0f)
        assertEquals(0f, fraccionDe(Punto(500f, 200f), grande).x, 0f)
    }
}
