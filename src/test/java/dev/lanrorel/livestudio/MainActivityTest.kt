/*
 * Runs the studio screen under Robolectric with a saved match and a hand-entered RTMP destination
 * that points at a local ServerSocket. Each test first calls abrirElEstudio, which grants
 * permissions, saves the setup and launches the activity. The test then drives the Compose screen
 * through semantics nodes and checks views, saved preferences, the service notification and the
 * socket. salirAlAire blocks on the server's accept, then polls with hasta until the on-air chip
 * appears. hasta alternates real sleeps with main-looper idling, because connections take real
 * time while the screen and looper only move when driven. The server socket and scenario belong to
 * each test instance and are released in cerrar.
 */
package dev.lanrorel.livestudio

import android.Manifest
import android.app.Application
import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.content.pm.ActivityInfo
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Looper
import android.util.Range
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isEnabled
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.compose.ui.test.performTouchInput
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.pedro.library.view.OpenGlView
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.StreamEndpoint
import dev.lanrorel.livestudio.core.StreamProtocol
import dev.lanrorel.livestudio.core.TipoDestino
import dev.lanrorel.livestudio.streaming.StreamingService
import dev.lanrorel.livestudio.ui.EscenaGuardada
import dev.lanrorel.livestudio.ui.MicrofonoGuardado
import dev.lanrorel.livestudio.ui.OrientacionGuardada
import dev.lanrorel.livestudio.ui.OverlayViewBinder
import dev.lanrorel.livestudio.ui.preparacion.ArranqueAlEstudio
import java.net.ServerSocket
import java.net.Socket
import java.net.SocketTimeoutException
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowToast

/**
 * El estudio tal como lo abre la app: el partido y el destino guardados como los deja el asistente,
 * los permisos dados y un servidor local (127.0.0.1) en lugar del de ingesta.
 */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * The rule launches no activity. The test launches MainActivity itself, so the match and
     * destination are already saved before the screen is created.
     */
    @get:Rule val pantalla = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * Lazy because the file name comes from a string resource of the app context.
     */
    private val prefs by lazy { app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE) }
    /**
     * Port 0 lets the system pick a free port. Its localPort is built into the default destination
     * URL, and each test gets its own socket.
     */
    private val servidor = ServerSocket(0)
    private lateinit var escenario: ActivityScenario<MainActivity>

    @After
    fun cerrar() {
        // escenario is set only when the test reached abrirElEstudio. The check avoids an
        // uninitialized-property error in cerrar if a test fails before that.
        if (::escenario.isInitialized) escenario.close()
        // Closing the server also ends any pending accept and frees the port.
        servidor.close()
    }

    /**
     * The default targets the local server with a "live" app and a "test" key. Tests pass other
     * URLs to get a refused port or an address missing its key.
     */
    private fun abrirElEstudio(url: String = "rtmp://127.0.0.1:${servidor.localPort}/live/test") {
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
        // A destination with no platform and an empty key, marked as hand-entered, carrying only
        // the RTMP endpoint.
        val destino = Destino(null, "", TipoDestino.A_MANO, StreamEndpoint(StreamProtocol.RTMP, url))
        // Saves both team names, the first scoreboard style and the one destination into prefs,
        // before the activity exists to read them.
        ArranqueAlEstudio(app, prefs).arrancar("Leones", "Pumas", EstiloMarcador.entries.first(), listOf(destino))
        escenario = ActivityScenario.launch(MainActivity::class.java)
        // The camera waits about 2 s for a surface Robolectric never makes valid, then opens anyway.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2_200))
    }

    /** Pide salir al aire con el botón y lo confirma en el diálogo. */
    private fun pedirSalirAlAire() {
        // The main button opens a confirmation dialog rather than connecting straight away.
        pantalla.onNodeWithContentDescription("Salir al aire").performClick()
        pantalla.onNodeWithText("¿Salir al aire?").assertExists()
        // The dialog's confirm button has the same text as the main button's description, so the
        // last matching node is taken to hit the dialog.
        pantalla.onAllNodesWithText("Salir al aire").onLast().performClick()
    }

    /** Sale al aire y espera a que el servidor acepte y la salida se vea al aire. */
    private fun salirAlAire(): Socket {
        pedirSalirAlAire()
        // With a 5 s timeout, a connection that never comes fails the test with
        // SocketTimeoutException instead of hanging it.
        servidor.soTimeout = 5_000
        // Returns the connection the app opened. Callers keep it open and close it with use when
        // the test ends.
        val conexion = servidor.accept()
        // An accepted socket does not yet mean the screen shows it, so the chip is polled for.
        hasta("la salida al aire") { hay(hasContentDescription("Servidor: Al aire")) }
        return conexion
    }

    /**
     * Checks whether any node matches without asserting, so it can serve as a polling condition or
     * a negative check.
     */
    private fun hay(que: SemanticsMatcher) = pantalla.onAllNodes(que).fetchSemanticsNodes().isNotEmpty()

    /** Deja correr el tiempo de verdad (conexiones, cortes) y el del hilo principal hasta que se cumpla. */
    private fun hasta(que: String, condicion: () -> Boolean) {
        // Up to 100 rounds of 50 ms real sleep and 50 ms of looper time, about 5 s of each, before
        // giving up. The condition is checked first, so an already-true one returns at once.
        repeat(100) {
            // Without auto-advance the screen's own clock moves one frame at a time.
            if (!pantalla.mainClock.autoAdvance) pantalla.mainClock.advanceTimeByFrame()
            // Lets Compose recompose before the condition reads the semantics tree.
            pantalla.waitForIdle()
            if (condicion()) return
            Thread.sleep(50)
            // Runs the main-looper tasks due within the next 50 ms, which lets delayed UI work
            // posted by the app run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
        throw AssertionError("no se llegó a $que")
    }

    /**
     * Pre-order walk of the view tree. For a root with two leaf children the result is root, child
     * 0, child 1.
     */
    private fun vistas(raiz: View): List<View> =
        listOf(raiz) + ((raiz as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { vistas(g.getChildAt(it)) } }.orEmpty())

    private fun capaDeGraficos(): ViewGroup {
        lateinit var capa: ViewGroup
        // onActivity runs the block on the main thread before returning, so capa is always
        // assigned when it is read.
        escenario.onActivity { act ->
            capa = vistas(act.window.decorView).single { it.contentDescription == app.getString(R.string.overlay_layer_label) } as ViewGroup
        }
        return capa
    }

    private fun notificacionDelServicio(): Notification {
        // Drains every service start the shadow application recorded. nextStartedService returns
        // null when none are left, which ends the sequence.
        val pedidos = generateSequence { shadowOf(app).nextStartedService }.toList()
        // Builds a fresh StreamingService from the latest intent aimed at it and runs create and
        // one start command, so it posts its foreground notification.
        val servicio = Robolectric.buildService(StreamingService::class.java, pedidos.last { it.component?.className == StreamingService::class.java.name })
            .create().startCommand(0, 1).get()
        return shadowOf(servicio).lastForegroundNotification
    }

    @Test
    fun elEstudioMuestraLaPreviaLaCapaElMarcadorYLosControles() {
        abrirElEstudio()
        escenario.onActivity { act ->
            val previa = vistas(act.window.decorView).filterIsInstance<OpenGlView>().single()
            assertEquals(app.getString(R.string.preview_label), previa.contentDescription)
        }
        assertTrue(capaDeGraficos().isAttachedToWindow)
        pantalla.onNodeWithText("Leones").assertExists()
        pantalla.onNodeWithText("Pumas").assertExists()
        pantalla.onNodeWithContentDescription("Sumar un gol a Leones (local)").assertExists()
        pantalla.onNodeWithContentDescription("Salir al aire").assertExists()
    }

    @Test
    fun salirAlAireConectaConElServidorLaNotificacionLoDiceYPararLoQuitaDeLaPantalla() {
        abrirElEstudio()
        // This text is only on screen while streaming is live and the bitrate is still being
        // measured.
        val midiendo = hasText(app.getString(R.string.pulido_dato_bitrate_esperando))
        salirAlAire().use {
            val notificacion = notificacionDelServicio()
            assertEquals(app.getString(R.string.notification_live), notificacion.extras.getString(Notification.EXTRA_TITLE))
            assertTrue(hay(midiendo))
            pantalla.onNodeWithContentDescription("Parar la emisión").performClick()
            // Stopping also asks for confirmation. "Parar" is the dialog's button.
            pantalla.onNodeWithText("Parar").performClick()
            hasta("el fin de la emisión") { hay(hasContentDescription("Salir al aire")) }
            // Nothing says it is on air any more: no live-data row and no destination chip.
            assertFalse(hay(midiendo))
            // The substring match catches any node whose description carries the destination
            // label, whatever state follows it.
            assertFalse(hay(hasContentDescription("Servidor", substring = true)))
        }
    }

    @Test
    fun unaConexionRechazadaMuestraElFalloDelDestino() {
        // Opens a socket on a free port and closes it at once, so nothing listens there and the
        // connection is expected to be refused.
        val cerrado = ServerSocket(0).apply { close() }.localPort
        abrirElEstudio("rtmp://127.0.0.1:$cerrado/live/test")
        pedirSalirAlAire()
        hasta("el aviso del rechazo") { hay(hasText("Servidor rechazó la conexión", substring = true)) }
        // While it retries, the air strip says it is still connecting.
        assertTrue(hay(hasContentDescription(app.getString(R.string.cd_emision_conectando))))
    }

    @Test
    fun unaDireccionRotaSeAvisaAntesDeSalirYNoSeManda() {
        // The path has an app but no key segment, so validation rejects it before any connection.
        abrirElEstudio("rtmp://127.0.0.1:${servidor.localPort}/live")
        pantalla.onNodeWithContentDescription("Salir al aire").performClick()
        pantalla.onNodeWithText("La dirección de Servidor no sirve: falta la aplicación o la clave").assertExists()
        pantalla.onNodeWithText("Cancelar").performClick()
        servidor.soTimeout = 500
        // A timeout on accept within 500 ms shows that the app never connected.
        assertTrue(runCatching { servidor.accept() }.exceptionOrNull() is SocketTimeoutException)
        pantalla.onNodeWithContentDescription("Salir al aire").assertExists()
    }

    @Test
    fun unGolCambiaElMarcadorYElPartidoGuardado() {
        abrirElEstudio()
        pantalla.onNodeWithContentDescription("Sumar un gol a Leones (local)").performClick()
        pantalla.onNodeWithText("1").assertExists()
        // The double !! fails the test if the match was not saved or does not decode.
        val guardado = MatchStateCodec.decode(prefs.getString(app.getString(R.string.partido_key), null)!!)!!
        assertEquals(1 to 0, guardado.marcador1 to guardado.marcador2)
    }

    @Test
    fun elRelojCorreYElTiempoFijadoQueda() {
        abrirElEstudio()
        // The clock reads 0:00 at the start. Tapping it opens the keypad used below.
        pantalla.onNodeWithText("0:00").performTouchInput { click() }
        listOf("1", "2", ":", "3", "4", "Listo").forEach { pantalla.onNodeWithText(it).performClick() }
        pantalla.onNodeWithText("12:34").assertExists()
        val guardado = MatchStateCodec.decode(prefs.getString(app.getString(R.string.partido_key), null)!!)!!
        // Typing 1, 2, :, 3, 4 gives 12:34, which is 754 s or 754 000 ms.
        assertEquals(754_000L, guardado.relojJugadoMs)
        pantalla.onNodeWithContentDescription("Correr el reloj").performClick()
        // Reaching 12:35 proves at least one second was counted after the clock started.
        hasta("el reloj corriendo") { hay(hasText("12:35")) }
    }

    @Test
    fun cambiarDeEscenaPoneSuPlaca() {
        abrirElEstudio()
        pantalla.onNodeWithContentDescription("Cambiar de escena").performClick()
        pantalla.onNodeWithContentDescription("En espera, cambiar a esta escena").performClick()
        // The overlay layer holds the placard view once the wait scene is active.
        hasta("la placa de la espera") { vistas(capaDeGraficos()).any { it is OverlayViewBinder.VistaDeLaPlaca } }
        assertEquals(Escena.ESPERA, EscenaGuardada(prefs, app).leer())
    }

    @Test
    fun laRepeticionSaleAlAireYElEstudioVuelveAlVivo() {
        abrirElEstudio()
        salirAlAire().use {
            // One segment cut (every 2 s) puts something in the buffer.
            Thread.sleep(2_200)
            pantalla.onNodeWithContentDescription("Abrir la repetición").performClick()
            // While the sheet loads "Emitir" is there but disabled.
            hasta("la hoja cargada") { hay(hasContentDescription("Emitir") and isEnabled()) }
            pantalla.onNodeWithContentDescription("Emitir").performClick()
            // The screen steps the replay every 250 ms of its clock: held back, the replay ends on
            // the air machine's real time and stays visible meanwhile.
            pantalla.mainClock.autoAdvance = false
            // With the screen clock held, only hasta moves it, one frame per round.
            hasta("la repetición al aire") { hay(hasContentDescription("Volver al vivo")) }
            pantalla.onNodeWithContentDescription("Volver al vivo").performClick()
            // Both parts must hold: the return button is gone and the replay button is back.
            hasta("el vivo") { !hay(hasContentDescription("Volver al vivo")) && hay(hasContentDescription("Abrir la repetición")) }
            // Leaving the replay does not end the broadcast.
            pantalla.onNodeWithContentDescription("Servidor: Al aire").assertExists()
        }
    }

    @Test
    fun silenciarAcercarYGirarElCuadro() {
        val camaras = app.getSystemService(CameraManager::class.java)
        val trasera = ShadowCameraCharacteristics.newCameraCharacteristics()
        shadowOf(trasera).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_BACK)
        shadowOf(trasera).set(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE, Range(1f, 4f))
        // Camera "0" faces back with a 1 to 4 zoom range and is registered before launch, so the
        // studio sees it when it opens.
        shadowOf(camaras).addCamera("0", trasera)
        abrirElEstudio()

        pantalla.onNodeWithContentDescription("Silenciar el micrófono").performClick()
        pantalla.onNodeWithContentDescription("Activar el micrófono").assertExists()
        // The saved microphone flag reads true once muted.
        assertTrue(MicrofonoGuardado(prefs, app).leer())

        pantalla.onNodeWithContentDescription("Abrir el zoom").performClick()
        // Progress 1 is the slider's upper end. The test expects the top of the 1 to 4 range,
        // shown as "4 aumentos".
        pantalla.onNodeWithContentDescription("Zoom").performSemanticsAction(SemanticsActions.SetProgress) { it(1f) }
        hasta("el zoom al máximo") { hay(hasContentDescription("Zoom") and SemanticsMatcher.expectValue(androidx.compose.ui.semantics.SemanticsProperties.StateDescription, "4 aumentos")) }

        val antes = OrientacionGuardada(prefs, app).leer()
        pantalla.onNodeWithContentDescription("Cambiar la orientación").performClick()
        // The toggle saves the opposite of the orientation read before.
        assertEquals(antes.laOtra, OrientacionGuardada(prefs, app).leer())
        escenario.onActivity { act ->
            val esperada = if (antes.laOtra == Orientacion.HORIZONTAL) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
            assertEquals(esperada, act.requestedOrientation)
        }
    }

    @Test
    fun elDetenerDeLaNotificacionTerminaLaEmision() {
        abrirElEstudio()
        salirAlAire().use { conexion ->
            val detener = notificacionDelServicio().actions.single { it.title == app.getString(R.string.btn_stop) }
            detener.actionIntent.send()
            hasta("el fin de la emisión") { hay(hasContentDescription("Salir al aire")) }
            assertFalse(hay(hasText(app.getString(R.string.pulido_dato_bitrate_esperando))))
            conexion.soTimeout = 2_000
            // -1 is end of stream: the app closed its side of the connection. The 2 s timeout
            // turns a still-open socket into a failure.
            assertEquals(-1, conexion.getInputStream().read())
            // Drains the recorded service stops and requires one aimed at StreamingService.
            assertNotNull(generateSequence { shadowOf(app).nextStoppedService }.firstOrNull { it.component?.className == StreamingService::class.java.name })
        }
    }

    @Test
    fun elBackAlAireDejaLaEmisionAlAire() {
        abrirElEstudio()
        salirAlAire().use { conexion ->
            escenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            // Back does not finish the activity while on air.
            escenario.onActivity { assertFalse(it.isFinishing) }
            assertEquals(app.getString(R.string.emision_sigue_al_aire), ShadowToast.getTextOfLatestToast())
            conexion.soTimeout = 300
            // Only a timeout passes: no byte arrived and the connection was not closed within 300
            // ms.
            assertTrue(runCatching { conexion.getInputStream().read() }.exceptionOrNull() is SocketTimeoutException)
            pantalla.onNodeWithContentDescription("Servidor: Al aire").assertExists()
        }
    }
}
