/*
 * Robolectric tests that launch the home activity through its real lifecycle and drive it through
 * Compose semantics. They cover resuming a saved match, the library tabs and editors, back
 * navigation, and the in-app update flow. Before each test, a local HttpServer starts serving
 * whatever publicado holds by path, and its address is written to the preferences before the
 * activity is built. Network work runs off the main thread, so hasta and esperar keep idling the
 * main looper and polling until a result appears or ten seconds pass.
 */
package dev.lanrorel.livestudio

import android.app.AlertDialog
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithTag
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.sun.net.httpserver.HttpServer
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.VersionActualizacion
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.EstadoDelPartido
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.data.Partido
import dev.lanrorel.livestudio.ui.biblioteca.EdicionDeBibliotecaActivity.Companion.intentDeEquipo
import dev.lanrorel.livestudio.ui.biblioteca.EdicionDeBibliotecaActivity.Companion.intentDeLiga
import dev.lanrorel.livestudio.ui.preparacion.AsistenteActivity
import java.io.File
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog

/**
 * La portada, lanzada como la lanza Android: cada trabajo desde sus botones, con el servidor de
 * actualizaciones apuntado a uno local.
 */
@RunWith(RobolectricTestRunner::class)
class InicioActivityTest {

    /**
     * createEmptyComposeRule launches no activity, so each test builds InicioActivity itself and
     * the rule only finds its nodes.
     */
    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The same preferences file the app reads, so the library data and the server address written
     * here are what the activity sees.
     */
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)
    /**
     * Stores leagues, teams and matches through the app's own storage so the activity lists them.
     */
    private val biblioteca = Biblioteca(GuardadoEnPreferencias(prefs), GeneradorDeId.aleatorio, app.getString(R.string.destinos_key))

    /** Lo que sirve el servidor local, por ruta; lo demás es 404. */
    private val publicado = mutableMapOf<String, ByteArray>()
    /** Si no es null, el APK se corta a la mitad hasta que se suelte. */
    private var mitadDelApk: CountDownLatch? = null
    /**
     * Port 0 lets the system pick a free port; direccion reads the bound port back.
     */
    private val servidor = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private val direccion get() = "http://127.0.0.1:${servidor.address.port}"

    @Before
    fun arrancarElServidor() {
        // Serves any path from publicado; an unknown path gets 404, and the -1 length means no
        // body.
        servidor.createContext("/") { pedido ->
            val cuerpo = publicado[pedido.requestURI.path]
            if (cuerpo == null) {
                pedido.sendResponseHeaders(404, -1)
            } else {
                // The declared length is always the full size, even while only half has been
                // written.
                pedido.sendResponseHeaders(200, cuerpo.size.toLong())
                pedido.responseBody.use { salida ->
                    val pausa = mitadDelApk?.takeIf { pedido.requestURI.path.endsWith(".apk") }
                    // Example: a 64 KiB APK sends 32768 bytes, flushes, waits up to ten seconds on
                    // the latch, then sends the other 32768. With an odd size, the extra byte goes
                    // in the second half.
                    salida.write(cuerpo, 0, cuerpo.size / 2)
                    salida.flush()
                    pausa?.await(10, TimeUnit.SECONDS)
                    salida.write(cuerpo, cuerpo.size / 2, cuerpo.size - cuerpo.size / 2)
                }
            }
            pedido.close()
        }
        servidor.start()
        // commit writes synchronously, so the address is stored before any test opens the
        // activity.
        prefs.edit().putString(InicioActivity.CLAVE_SERVIDOR, direccion).commit()
    }

    @After
    fun pararElServidor() {
        // Releases a download still paused at half so its handler can finish before stop(0).
        mitadDelApk?.countDown()
        servidor.stop(0)
    }

    @Test
    fun laPortadaSeVeYTransmitirAbreElAsistente() {
        val inicio = abrir().get()
        compose.onNodeWithText("LiveStudio").assertExists()
        compose.onNodeWithText("Volver al partido").assertDoesNotExist()
        compose.onNodeWithText("Empezar a transmitir").performClick()
        // Robolectric records the launched intent instead of starting it; nextStartedActivity
        // reads it.
        assertEquals(AsistenteActivity::class.java.name, shadowOf(inicio).nextStartedActivity.component?.className)
    }

    @Test
    fun elPartidoAMediasSeRetomaEnElEstudio() {
        val liga = ligaConEquipos("Tigres", "Leones")
        biblioteca.guardarPartido(Partido(liga.equipos[0].id, liga.equipos[1].id, ligaId = liga.id))
        // The studio saved the match in progress and, later, its last state: resuming brings back the last.
        val ultimo = MatchState(equipo1 = "Tigres", equipo2 = "Leones", marcador1 = 2, marcador2 = 1, periodo = 1)
        // partido_key holds the same score with periodo 0, while ultimo_key holds the later state
        // with periodo 1.
        prefs.edit()
            .putString(app.getString(R.string.partido_key), MatchStateCodec.encode(ultimo.copy(periodo = 0)))
            .putString(app.getString(R.string.ultimo_key), MatchStateCodec.encode(ultimo))
            .commit()
        val inicio = abrir().get()

        // The separator is an en dash, and it must match the screen text exactly.
        compose.onNodeWithText("Tigres 2 – 1 Leones").assertExists()
        compose.onNodeWithTag("escudo.local", useUnmergedTree = true).assertExists()
        compose.onNodeWithTag("escudo.visitante", useUnmergedTree = true).assertExists()
        compose.onNodeWithText("Volver al partido").performClick()
        assertEquals(MainActivity::class.java.name, shadowOf(inicio).nextStartedActivity.component?.className)
        // Resuming writes the last state over the match in progress, so partido_key now decodes to
        // ultimo.
        assertEquals(ultimo, MatchStateCodec.decode(prefs.getString(app.getString(R.string.partido_key), null)!!))
    }

    @Test
    fun unPartidoTerminadoNoSeOfrece() {
        val liga = ligaConEquipos("Tigres", "Leones")
        // The saved match is marked TERMINADO, so only the start button may be offered.
        biblioteca.guardarPartido(
            Partido(liga.equipos[0].id, liga.equipos[1].id, ligaId = liga.id, estado = EstadoDelPartido.TERMINADO),
        )
        abrir()
        compose.onNodeWithText("Empezar a transmitir").assertExists()
        compose.onNodeWithText("Volver al partido").assertDoesNotExist()
    }

    @Test
    fun lasPestanasListanLaBibliotecaYAbrenElEditor() {
        val liga = ligaConEquipos("Tigres", "Leones")
        val inicio = abrir().get()

        compose.onNodeWithText("Equipos").performClick()
        compose.onNodeWithText("Leones").assertExists()
        compose.onNodeWithContentDescription("Abrir Tigres").performClick()
        // Opening an existing team passes its league and team ids; creating one passes null for
        // both.
        assertMismo(intentDeEquipo(app, liga.id, liga.equipos[0].id), shadowOf(inicio).nextStartedActivity)
        compose.onNodeWithContentDescription("Crear equipo").performClick()
        assertMismo(intentDeEquipo(app, null, null), shadowOf(inicio).nextStartedActivity)

        compose.onNodeWithText("Ligas").performClick()
        // The subtitle counts the two teams saved into the league.
        compose.onNodeWithText("Fútbol · 2 equipos").assertExists()
        compose.onNodeWithContentDescription("Abrir la liga Apertura").performClick()
        assertMismo(intentDeLiga(app, liga.id), shadowOf(inicio).nextStartedActivity)
        compose.onNodeWithText("Crear liga").performClick()
        assertMismo(intentDeLiga(app, null), shadowOf(inicio).nextStartedActivity)
    }

    @Test
    fun crearUnEquipoSinLigasAbreUnaLigaNuevaYDespuesElEquipo() {
        // The controller is kept so the activity can be paused and resumed later.
        val control = abrir()
        val inicio = control.get()
        compose.onNodeWithText("Equipos").performClick()
        compose.onNodeWithContentDescription("Crear equipo").performClick()
        // A tap on the sheet itself leaves it open.
        compose.onNodeWithText("Primero, una liga").performClick()
        compose.onNodeWithText("Crear liga").performClick()
        assertMismo(intentDeLiga(app, null), shadowOf(inicio).nextStartedActivity)

        // Back from the editor with the league saved, team creation goes on.
        ligaConEquipos()
        // Resuming is where the activity notices the new league and goes on to open the team
        // editor.
        control.pause().resume()
        compose.waitForIdle()
        assertMismo(intentDeEquipo(app, null, null), shadowOf(inicio).nextStartedActivity)
    }

    @Test
    fun atrasDesdeUnaPestanaVuelveATransmitirYDespuesSale() {
        val inicio = abrir().get()
        compose.onNodeWithText("Ligas").performClick()
        compose.onNodeWithText("Empezar a transmitir").assertDoesNotExist()
        // The first back leaves the tab for the start view without finishing; the second finishes.
        inicio.onBackPressedDispatcher.onBackPressed()
        compose.onNodeWithText("Empezar a transmitir").assertExists()
        assertFalse(inicio.isFinishing)
        inicio.onBackPressedDispatcher.onBackPressed()
        assertTrue(inicio.isFinishing)
    }

    @Test
    fun unaVersionNuevaSeBajaSeVerificaYVaAlInstalador() {
        // Each byte is its index truncated to a byte, so any reordered or partial copy fails the
        // array comparison.
        val apk = ByteArray(64 * 1024) { it.toByte() }
        // 120 is above the installed version, which unaVersionIgualOAnteriorLoDice shows to be
        // 0.1.119.
        publicarVersion(120, apk)
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        // The latch holds the APK at half so the 50% progress text can be observed.
        mitadDelApk = CountDownLatch(1)
        val inicio = abrir().get()
        // The quiet check at start lights the dot.
        esperar { hay("Hay una actualización disponible", descripcion = true) }

        compose.onNodeWithContentDescription("Buscar actualizaciones").performClick()
        esperar { hay("Descargando… 50%") }
        // Releasing the latch lets the rest arrive; hasta then polls until the installer intent is
        // started.
        mitadDelApk!!.countDown()
        val instalar = hasta { shadowOf(inicio).nextStartedActivity }

        // The installer must be a VIEW of the APK type through the app's file provider, grant read
        // access, and serve exactly the bytes sent.
        assertEquals(Intent.ACTION_VIEW to InicioActivity.TIPO_APK, instalar.action to instalar.type)
        assertEquals("dev.lanrorel.livestudio.archivos", instalar.data!!.authority)
        assertTrue(instalar.flags and Intent.FLAG_GRANT_READ_URI_PERMISSION != 0)
        assertArrayEquals(apk, app.contentResolver.openInputStream(instalar.data!!)!!.use { it.readBytes() })
        assertFalse(hay("Descargando… 50%"))
    }

    @Test
    fun cerrarLaPortadaDuranteLaDescargaLaDejaSinAviso() {
        publicarVersion(120, ByteArray(64 * 1024))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        mitadDelApk = CountDownLatch(1)
        val control = abrir()
        compose.onNodeWithContentDescription("Buscar actualizaciones").performClick()
        esperar { hay("Descargando… 50%") }
        // Destroys the activity while the download is held at half.
        control.pause().stop().destroy()
        mitadDelApk!!.countDown()
        // The cancelled download still deletes its file, and no failure is reported.
        esperar { !File(app.cacheDir, InicioActivity.NOMBRE_APK_DESCARGADO).exists() }
        assertNull(ShadowAlertDialog.getLatestAlertDialog())
    }

    @Test
    fun unaDescargaConOtraHuellaSeBorraYSeAvisa() {
        // The published hash is given explicitly instead of being computed from these bytes, so
        // verification has to fail.
        publicarVersion(120, ByteArray(1000) { 7 }, sha256 = "0".repeat(64))
        shadowOf(app.packageManager).setCanRequestPackageInstalls(true)
        val inicio = abrir().get()
        val dialogo = actualizarYEsperarAviso()
        assertEquals("La descarga llegó dañada", shadowOf(dialogo).title)
        // The rejected file is deleted, and no installer is started.
        assertFalse(File(app.cacheDir, InicioActivity.NOMBRE_APK_DESCARGADO).exists())
        assertNull(shadowOf(inicio).nextStartedActivity)
    }

    @Test
    fun unaVersionIgualOAnteriorLoDice() {
        // Serving the installed code gives the up-to-date message; serving an older one gives the
        // downgrade message.
        publicarVersion(119, ByteArray(10))
        abrir()
        assertEquals("Tenés la última versión (0.1.119).", shadowOf(actualizarYEsperarAviso()).message)
        publicarVersion(118, ByteArray(10))
        assertEquals(
            "El servidor publica la versión 0.1.118, anterior a la instalada.",
            shadowOf(actualizarYEsperarAviso()).message,
        )
    }

    @Test
    fun unAvisoIlegibleOAusenteLoDiceYOfreceElNavegador() {
        // Unparseable JSON; the dialog's positive button then opens the debug APK address.
        publicado["/version.json"] = "{ roto".toByteArray()
        val inicio = abrir().get()
        val ilegible = actualizarYEsperarAviso()
        assertEquals("No se pudo leer el aviso de versión", shadowOf(ilegible).title)
        tocarSi(ilegible)
        assertEquals(Uri.parse("$direccion/livestudio-debug.apk"), shadowOf(inicio).nextStartedActivity.data)

        // With nothing published, the manifest is a 404, which gives the general failure title.
        publicado.clear()
        assertEquals("No se pudo actualizar", shadowOf(actualizarYEsperarAviso()).title)
    }

    @Test
    fun sinPermisoDeInstalarElDialogoAbreLosAjustes() {
        publicarVersion(120, ByteArray(10))
        // Without install permission, the dialog leads to the app's unknown-sources setting, and
        // no downloaded file is left in the cache.
        shadowOf(app.packageManager).setCanRequestPackageInstalls(false)
        val inicio = abrir().get()
        val dialogo = actualizarYEsperarAviso()
        assertEquals("Permiso para instalar", shadowOf(dialogo).title)
        tocarSi(dialogo)
        val ajustes = shadowOf(inicio).nextStartedActivity
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ajustes.action)
        assertEquals(Uri.parse("package:dev.lanrorel.livestudio"), ajustes.data)
        assertFalse(File(app.cacheDir, InicioActivity.NOMBRE_APK_DESCARGADO).exists())
    }

    /**
     * setup drives the activity through create, start and resume; waiting for idle lets the first
     * composition finish before any lookup.
     */
    private fun abrir(): ActivityController<InicioActivity> =
        Robolectric.buildActivity(InicioActivity::class.java).setup().also { compose.waitForIdle() }

    private fun ligaConEquipos(vararg nombres: String): Liga {
        val liga = biblioteca.nuevaLiga("Apertura", 0xFFE5484D.toInt())
        // The fold passes the teams created so far into each new one and appends it; the league is
        // then saved with the full list.
        val equipos = nombres.fold(emptyList<Equipo>()) { yaHay, nombre ->
            yaHay + biblioteca.nuevoEquipoPorOrden(nombre, yaHay)
        }
        return liga.copy(equipos = equipos).also { biblioteca.guardarLiga(it) }
    }

    private fun publicarVersion(codigo: Int, apk: ByteArray, sha256: String? = null) {
        // Without an explicit hash, the real digest comes from the app's own sha256De over a
        // temporary copy, which is then deleted.
        val huella = sha256 ?: File.createTempFile("apk", null).let { archivo ->
            archivo.writeBytes(apk)
            VersionActualizacion.sha256De(archivo).also { archivo.delete() }
        }
        // The manifest's apk field names the path that the next line publishes for the same code.
        publicado["/version.json"] = """{"versionCode": $codigo, "versionName": "0.1.$codigo", "sha256": "$huella",
            "size": ${apk.size}, "apk": "livestudio-$codigo.apk"}""".toByteArray()
        publicado["/livestudio-$codigo.apk"] = apk
    }

    /** Toca actualizar y espera el diálogo que avisa el resultado. */
    private fun actualizarYEsperarAviso(): AlertDialog {
        // Remembers the previous dialog so an old result is not mistaken for the new one.
        val anterior = ShadowAlertDialog.getLatestAlertDialog()
        compose.onNodeWithContentDescription("Buscar actualizaciones").performClick()
        return hasta { ShadowAlertDialog.getLatestAlertDialog()?.takeIf { it !== anterior && it.isShowing } }
    }

    /** Toca el botón positivo: el diálogo lo atiende por el hilo principal. */
    private fun tocarSi(dialogo: AlertDialog) {
        dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper runs the work the click posted, such as starting an activity.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * fetchSemanticsNodes returns instead of asserting, so it can be polled without throwing.
     */
    private fun hay(texto: String, descripcion: Boolean = false): Boolean =
        (if (descripcion) compose.onAllNodesWithContentDescription(texto) else compose.onAllNodesWithText(texto))
            .fetchSemanticsNodes().isNotEmpty()

    /** Corre el hilo principal hasta que [valor] dé algo (la red va por IO). */
    private fun <T : Any> hasta(valor: () -> T?): T {
        // Ten-second deadline. Each round idles the main looper, checks the value, fails through
        // check once past the limit, and otherwise sleeps 10 ms for the IO threads.
        val limite = System.currentTimeMillis() + 10_000
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            valor()?.let { return it }
            check(System.currentTimeMillis() < limite) { "No llegó a tiempo" }
            Thread.sleep(10)
        }
    }

    private fun esperar(condicion: () -> Boolean) {
        // Returning Unit, a non-null value, marks the condition as met.
        hasta { if (condicion()) Unit else null }
    }

    /** El mismo editor con los mismos extras. */
    private fun assertMismo(esperado: Intent, real: Intent) {
        assertEquals(esperado.component, real.component)
        // Compares extras by key as strings; an intent with no extras throws on !!.
        val extras = { i: Intent -> i.extras!!.keySet().associateWith { i.extras!!.getString(it) } }
        assertEquals(extras(esperado), extras(real))
    }
}
