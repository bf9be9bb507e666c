/*
 * Robolectric tests that seed a league library in the app's shared preferences, start the setup
 * wizard and drive it through its Compose nodes. They cover choosing a league and teams with swap
 * and refusal, creating a league and teams from the sheets, the recording and server switches with
 * address checking, the saved quality, and the hand-off to the studio. The tests rely on the
 * wizard and biblioteca using the same preferences file. What a test saves before abrir is what
 * the wizard shows, and what the wizard writes is read back through the same helpers.
 */
package dev.lanrorel.livestudio.ui.preparacion

import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextReplacement
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.MainActivity
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.DestinosRecordados
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.data.Partido
import dev.lanrorel.livestudio.ui.CalidadGuardada
import dev.lanrorel.livestudio.ui.Destinos
import dev.lanrorel.livestudio.ui.EstiloMarcadorGuardado
import dev.lanrorel.livestudio.ui.ligaDelPartidoAlAire
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** El asistente, abierto como lo abre el inicio, sobre una biblioteca guardada antes. */
@RunWith(RobolectricTestRunner::class)
// Tall enough for the whole destinations step, so nothing needs scrolling.
@Config(qualifiers = "w400dp-h1400dp")
class AsistenteActivityTest {

    /**
     * The empty rule launches nothing itself. Each test starts the activity through abrir, and the
     * rule only finds and drives its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The file name comes from the app's resources, so these preferences are the same ones the
     * wizard reads and writes.
     */
    private val prefs by lazy { app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE) }
    private val biblioteca by lazy {
        // Built on those preferences with random ids and the destinations key from resources.
        // Tests use it to seed leagues and to read back what the wizard saved.
        Biblioteca(GuardadoEnPreferencias(prefs), GeneradorDeId.aleatorio, app.getString(R.string.destinos_key))
    }

    @Test
    fun eligeLigaYEquiposConIntercambioYRechazo() {
        // Two leagues are saved before opening, so the wizard starts on Apertura and its sheet
        // offers Clausura as the other choice.
        liga("Apertura", "Tigres", "Leones")
        liga("Clausura", "Pumas", "Halcones")
        abrir()
        // The first league comes chosen; the sheet changes it.
        compose.onNodeWithContentDescription("Liga: Apertura").performClick()
        compose.onNodeWithContentDescription("Liga: Clausura").performClick()
        // Clausura's team Pumas goes to the local side, and the visitor side is still empty.
        elegir("Local: Elegir equipo", "Local: Pumas")
        // The visitor side is empty, so the local team is refused there.
        elegir("Visitante: Elegir equipo", "Visitante: Pumas")
        // The refusal names Local as the side that holds Pumas. Siguiente stays disabled while the
        // visitor side is empty.
        compose.onNodeWithText("Pumas ya está elegido como Local.").assertExists()
        compose.onNodeWithText("Siguiente").assertIsNotEnabled()
        elegir("Visitante: Elegir equipo", "Visitante: Halcones")
        // With both sides full, the visitor picked for local swaps them.
        elegir("Local: Pumas", "Local: Halcones")
        // The notice names both teams in their new sides, and the visitor row now carries Pumas.
        compose.onNodeWithText("Se intercambiaron los equipos: Halcones es local y Pumas, visitante.").assertExists()
        compose.onNodeWithContentDescription("Visitante: Pumas").assertExists()
        compose.onNodeWithText("Siguiente").assertIsEnabled()
    }

    @Test
    fun creaLaLigaYLosEquiposDesdeLasHojas() {
        // With an empty library, asking for a team first leads to creating a league.
        abrir()
        compose.onNodeWithContentDescription("Local: Elegir equipo").performClick()
        compose.onNodeWithText("Primero, una liga").assertExists()
        compose.onNodeWithText("+ Crear liga").performClick()
        escribirYGuardar("Apertura")
        compose.onNodeWithContentDescription("Liga: Apertura").assertExists()
        // Options starting with "+" are found by text in elegir, so this taps the create-team
        // button.
        elegir("Local: Elegir equipo", "+ Crear equipo")
        escribirYGuardar("Tigres")
        elegir("Visitante: Elegir equipo", "+ Crear equipo")
        escribirYGuardar("Leones")
        compose.onNodeWithContentDescription("Local: Tigres").assertExists()
        compose.onNodeWithContentDescription("Visitante: Leones").assertExists()
        // Each new team takes the league's next colour.
        assertEquals(
            listOf("Tigres" to PaletaDeEquipos.colorPara(0), "Leones" to PaletaDeEquipos.colorPara(1)),
            biblioteca.ligas().single().equipos.map { it.nombre to it.colorPrincipal },
        )
    }

    @Test
    fun prendeLaGrabacionYElServidorYRevisaLaDireccion() {
        // Recording and server are both remembered as off. Each tap below must turn one on, and
        // the library must hold both new values right after.
        armado()
        biblioteca.guardarDestinosRecordados(DestinosRecordados(grabarEnElTelefono = false, servidorApagado = true))
        abrir()
        compose.onNodeWithText("Siguiente").performClick()
        compose.onNodeWithContentDescription("En este teléfono").performClick()
        compose.onNodeWithText("+ Agregar servidor").performClick()
        // assertIsOff checks that the remembered off state reached the switch before the tap turns
        // it on.
        compose.onNodeWithContentDescription("Servidor propio").assertIsOff().performClick()
        assertEquals(DestinosRecordados(grabarEnElTelefono = true, servidorApagado = false), biblioteca.destinosRecordados())

        // The missing colon makes the address invalid. The field shows the error, the step shows a
        // hint, and Ir al estudio stays disabled.
        compose.onNode(hasSetTextAction()).performTextReplacement("rtmp//127.0.0.1/live")
        compose.onNodeWithText("La dirección no es válida").assertExists()
        compose.onNodeWithText("Revisá la dirección del servidor").assertExists()
        compose.onNodeWithText("Ir al estudio").assertIsNotEnabled()
        // With the server off, the address it won't use no longer holds the step back.
        compose.onNodeWithContentDescription("Servidor propio").performClick()
        compose.onNodeWithText("Ir al estudio").assertIsEnabled()
        // The server goes back on before the valid address is typed, so the address is checked
        // again with the server in use.
        compose.onNodeWithContentDescription("Servidor propio").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("rtmp://127.0.0.1:1935/live/clave")
        compose.onNodeWithText("La dirección no es válida").assertDoesNotExist()
        compose.onNodeWithText("Ir al estudio").assertIsEnabled()
    }

    @Test
    fun laCalidadElegidaQuedaGuardada() {
        armado()
        abrir()
        compose.onNodeWithText("Siguiente").performClick()
        compose.onNodeWithText("Calidad del video").performClick()
        compose.onNodeWithText("Alta").performClick()
        // The summary row shows the quality with its resolution and bitrate, and CalidadGuardada
        // reads the choice back from the same preferences.
        compose.onNodeWithText("Alta · 1080p · 6 Mbps").assertExists()
        assertEquals(CalidadDeVideo.ALTA, CalidadGuardada(prefs, app).leer())
    }

    @Test
    fun irAlEstudioDejaLoQueElEstudioLeeYLoAbre() {
        // The league gets the compact scoreboard style, which is checked at the end to be stored
        // under this league's id.
        val liga = armado(EstiloMarcador.COMPACTA)
        val asistente = abrir()
        compose.onNodeWithText("Siguiente").performClick()
        compose.onNode(hasSetTextAction()).performTextReplacement("rtmp://127.0.0.1:1935/live/clave")
        compose.onNodeWithText("Ir al estudio").performClick()
        // Lets the click's writes settle before the preferences are read.
        compose.waitForIdle()

        // The match is stored encoded under partido_key. Both !! fail the test if nothing was
        // written or it does not decode.
        val partido = MatchStateCodec.decode(prefs.getString(app.getString(R.string.partido_key), null)!!)!!
        assertEquals("Tigres" to "Leones", partido.equipo1 to partido.equipo2)
        // Server first, then the recording.
        assertEquals(
            listOf("rtmp://127.0.0.1:1935/live/clave", null),
            Destinos(prefs, app).marcados().map { it.aMano?.url },
        )
        // The last marked destination is the recording, which is why its aMano url above is null.
        assertEquals(Destino.GRABAR, Destinos(prefs, app).marcados().last())
        // The league and both teams on air must match the seeded league and the two teams chosen
        // by default.
        val alAire = ligaDelPartidoAlAire(app)
        assertEquals(listOf(liga.id, "Tigres", "Leones"), listOf(alAire.liga?.id, alAire.local?.nombre, alAire.visitante?.nombre))
        assertEquals(EstiloMarcador.COMPACTA, EstiloMarcadorGuardado(prefs, app, liga.id).leer().estilo)
        // The studio opens with nothing but its class; the wizard stays behind it.
        val estudio = shadowOf(asistente).nextStartedActivity
        assertEquals(MainActivity::class.java.name, estudio.component?.className)
        // No extras are passed, so everything the studio gets is what the assertions above found
        // in preferences.
        assertEquals(null, estudio.extras)
        assertFalse(asistente.isFinishing)
    }

    /**
     * Starts the wizard with an explicit intent, runs it through setup and returns it, so a test
     * can inspect the activities it started.
     */
    private fun abrir(): AsistenteActivity =
        Robolectric.buildActivity(AsistenteActivity::class.java, Intent(app, AsistenteActivity::class.java)).setup().get()

    /**
     * Creates a league with a fixed colour and the given style, then adds the teams one by one.
     * nuevoEquipoPorOrden receives the teams added so far: Tigres sees none and Leones sees
     * Tigres. The league is saved once, at the end.
     */
    private fun liga(nombre: String, vararg equipos: String, estilo: EstiloMarcador = EstiloMarcador.BARRA): Liga =
        equipos.fold(biblioteca.nuevaLiga(nombre, 0xFFE5484D.toInt(), estilo)) { liga, equipo ->
            liga.copy(equipos = liga.equipos + biblioteca.nuevoEquipoPorOrden(equipo, liga.equipos))
        }.also(biblioteca::guardarLiga)

    /** Una liga con Tigres y Leones, armados como el último partido. */
    private fun armado(estilo: EstiloMarcador = EstiloMarcador.BARRA): Liga =
        liga("Apertura", "Tigres", "Leones", estilo = estilo).also { liga ->
            biblioteca.guardarPartido(Partido(liga.equipos[0].id, liga.equipos[1].id, ligaId = liga.id))
        }

    /** Abre la hoja con la fila [fila] y toca [opcion] en ella. */
    private fun elegir(fila: String, opcion: String) {
        // Opens the sheet from the row. Options starting with "+" are buttons found by their text;
        // teams and leagues are found by content description.
        compose.onNodeWithContentDescription(fila).performClick()
        (if (opcion.startsWith("+")) compose.onNodeWithText(opcion) else compose.onNodeWithContentDescription(opcion))
            .performClick()
    }

    private fun escribirYGuardar(nombre: String) {
        // Replaces the text of the single editable field on screen and then saves; a second text
        // field would make onNode fail.
        compose.onNode(hasSetTextAction()).performTextReplacement(nombre)
        compose.onNodeWithText("Guardar").performClick()
    }
}
