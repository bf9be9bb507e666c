/*
 * Runs the setup wizard up to its destinations step under Robolectric and checks three ways of
 * connecting accounts. YouTube goes out to the browser with PKCE and comes back through
 * RetornoDeCuentaActivity. Facebook hands over to the SDK's login activity. An already connected
 * account has its photo fetched over HTTP. The pending request and the connected accounts live in
 * AlmacenDeCuentaAndroid over the app's SharedPreferences; the wizard, the return activity and the
 * test all share it, so the test can read state between steps. enLosDestinos seeds a league with a
 * match so the wizard can advance, and esperar pumps the main looper while background work
 * finishes.
 */
package dev.lanrorel.livestudio.ui.cuenta

import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Looper
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.core.app.ApplicationProvider
import com.facebook.FacebookActivity
import com.facebook.internal.FacebookInitProvider
import com.facebook.login.LoginClient
import com.facebook.login.LoginFragment
import com.sun.net.httpserver.HttpServer
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.CuentaConectada
import dev.lanrorel.livestudio.core.auth.FlujoDeCuenta
import dev.lanrorel.livestudio.core.auth.Pkce
import dev.lanrorel.livestudio.core.auth.ProveedorOAuth
import dev.lanrorel.livestudio.core.auth.REDIRECCION_YOUTUBE
import dev.lanrorel.livestudio.core.auth.RespuestaHttp
import dev.lanrorel.livestudio.core.auth.TransporteHttp
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.Partido
import dev.lanrorel.livestudio.ui.preparacion.AsistenteActivity
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.util.concurrent.atomic.AtomicInteger
import javax.imageio.ImageIO
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/** Conectar las cuentas desde el paso de los destinos del asistente. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w400dp-h1400dp")
class ConexionDeCuentasTest {

    @get:Rule
    val compose = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private val prefs by lazy { app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE) }
    /**
     * Uses the same preferences and context as the app, so it sees the pending request and
     * accounts the wizard writes.
     */
    private val almacen by lazy { AlmacenDeCuentaAndroid(prefs, app) }

    @Test
    fun youtubeVaAlNavegadorConPkceYVuelve() {
        val asistente = enLosDestinos()
        // Index 0 is the first Conectar button on the step, the one this test treats as YouTube's.
        compose.onAllNodesWithText("Conectar")[0].performClick()
        val navegador = shadowOf(asistente.get()).nextStartedActivity
        // The request stored before leaving for the browser holds the verifier and state that the
        // return must match.
        val pedido = almacen.pendiente()!!
        val url = navegador.data!!
        assertEquals(Intent.ACTION_VIEW, navegador.action)
        // With the query removed, only the authorization endpoint is left to compare.
        assertEquals(ProveedorOAuth.GOOGLE.baseAutorizacion, url.buildUpon().clearQuery().build().toString())
        // The challenge must be derived from the stored verifier, and the state and redirect must
        // match what the return expects.
        assertEquals(
            listOf(Pkce.challenge(pedido.verifier), "S256", pedido.state, REDIRECCION_YOUTUBE),
            listOf("code_challenge", "code_challenge_method", "state", "redirect_uri").map(url::getQueryParameter),
        )
        compose.onNodeWithText("Conectando…").assertExists()

        // The browser comes back with a refusal; the app's link filter hands it to the return.
        asistente.pause().stop()
        val vuelta = Intent(Intent.ACTION_VIEW, Uri.parse("$REDIRECCION_YOUTUBE?state=${pedido.state}&error=access_denied"))
            .addCategory(Intent.CATEGORY_BROWSABLE)
        // Shows that the manifest's link filter routes the redirect to the return activity.
        assertEquals(RetornoDeCuentaActivity::class.java.name, app.packageManager.resolveActivity(vuelta, 0)?.activityInfo?.name)
        val retorno = Robolectric.buildActivity(RetornoDeCuentaActivity::class.java, vuelta).setup().get()
        // The return handles the redirect in the background, so the test pumps the looper until
        // the activity finishes itself.
        esperar { retorno.isFinishing }
        // The refused request is kept, marked as failed and carrying the error code from the
        // redirect, so the wizard can report it on return.
        assertEquals(pedido.copy(fallo = true, detalle = "access_denied"), almacen.pendiente())
        // Coming back makes the wizard read the failed request and show the failure text.
        asistente.restart().resume()
        compose.onNodeWithText("No se pudo conectar").assertExists()

        // Again; this time the code comes back and is exchanged with Google through a double.
        compose.onAllNodesWithText("Conectar")[0].performClick()
        // The new click replaced the pending request, so its fresh state is the one the flow must
        // accept.
        val otro = almacen.pendiente()!!
        // Calls the flow directly with the redirect parameters instead of going through the return
        // activity; the double answers the token exchange and the channel lookup.
        FlujoDeCuenta(TransporteDeGoogle(), almacen).atender(mapOf("state" to otro.state, "code" to "4/abc")) { "YouTube" }
        // Pausing and resuming makes the wizard reload the now connected account.
        asistente.pause().resume()
        compose.onNodeWithContentDescription("Conectada como Canal Norte").assertExists()
        compose.onNodeWithContentDescription("YouTube").assertIsOn()
        // A completed exchange clears the pending request.
        assertNull(almacen.pendiente())
    }

    @Test
    fun facebookAbreElLoginDelSdk() {
        // The SDK reads its app settings from graph.facebook.com as it starts; a local server
        // takes those calls instead and hangs up.
        val servidor = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        // Accepts and drops each connection; once the socket is closed in finally, accept throws
        // and runCatching ends the loop.
        thread(isDaemon = true) { runCatching { while (true) servidor.accept().close() } }
        val proxies = listOf("http", "https").flatMap { listOf("$it.proxyHost", "$it.proxyPort") }
        // The previous proxy settings are remembered so they can be put back afterwards.
        val antes = proxies.associateWith { System.getProperty(it) }
        listOf("http", "https").forEach {
            // JVM-wide proxy properties send the SDK's HTTP and HTTPS calls to the local socket
            // instead of the network.
            System.setProperty("$it.proxyHost", "127.0.0.1")
            System.setProperty("$it.proxyPort", "${servidor.localPort}")
        }
        try {
            // Android creates the providers of the manifest as the app starts; Robolectric only
            // on the first query, so the SDK's own init provider is created here.
            Robolectric.buildContentProvider(FacebookInitProvider::class.java).create()
            val asistente = enLosDestinos()
            // Index 1 is the second Conectar button.
            compose.onAllNodesWithText("Conectar")[1].performClick()
            val login = shadowOf(asistente.get()).nextStartedActivityForResult.intent
            assertEquals(FacebookActivity::class.java.name, app.packageManager.resolveActivity(login, 0)?.activityInfo?.name)
            @Suppress("DEPRECATION")
            val pedido = login.getBundleExtra(LoginFragment.REQUEST_KEY)!!.getParcelable<LoginClient.Request>(LoginFragment.EXTRA_REQUEST)!!
            // The SDK adds openid to the read permissions the app asks for.
            assertEquals(setOf("openid", "pages_show_list", "pages_read_engagement"), pedido.permissions)
        } finally {
            // Restores each property, clearing the ones that were unset, so later tests in the
            // same JVM do not go through the closed socket.
            antes.forEach { (clave, valor) -> if (valor == null) System.clearProperty(clave) else System.setProperty(clave, valor) }
            servidor.close()
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun laFotoDeLaCuentaConectadaSeTraeDelServidor() {
        // An 8 × 8 PNG made with the JVM's ImageIO, served as the account photo.
        val png = ByteArrayOutputStream().also { ImageIO.write(BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", it) }.toByteArray()
        // Counts requests to the photo path, so the test can check how many times it was fetched.
        val pedidos = AtomicInteger()
        val servidor = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        servidor.createContext("/c.png") { intercambio ->
            pedidos.incrementAndGet()
            intercambio.sendResponseHeaders(200, png.size.toLong())
            intercambio.responseBody.use { it.write(png) }
        }
        servidor.start()
        try {
            // The stored account's photo URL points at the local server.
            almacen.guardar(CuentaConectada(Plataforma.YOUTUBE, "Canal Norte", "ya29.t", foto = "http://127.0.0.1:${servidor.address.port}/c.png"))
            enLosDestinos()
            compose.onNodeWithContentDescription("Conectada como Canal Norte").assertExists()
            // The initials stand in while the photo loads, and go once it is drawn.
            esperar { compose.onAllNodesWithText("CN", useUnmergedTree = true).fetchSemanticsNodes().isEmpty() }
            // By the time the photo is drawn, the server has been asked for it exactly once.
            assertEquals(1, pedidos.get())
        } finally {
            // Stops with no delay so the port is released for other tests.
            servidor.stop(0)
        }
    }

    /** El asistente abierto como lo abre el inicio, ya en el paso de los destinos. */
    private fun enLosDestinos(): ActivityController<AsistenteActivity> {
        val biblioteca = Biblioteca(GuardadoEnPreferencias(prefs), GeneradorDeId.aleatorio, app.getString(R.string.destinos_key))
        var liga = biblioteca.nuevaLiga("Apertura", 0xFFE5484D.toInt())
        // Each new team is made with the current team list, so it takes the next place in order;
        // liga is reassigned because copy returns a new value.
        listOf("Tigres", "Leones").forEach { liga = liga.copy(equipos = liga.equipos + biblioteca.nuevoEquipoPorOrden(it, liga.equipos)) }
        biblioteca.guardarLiga(liga)
        // A saved match between the two teams lets the wizard move past its first step.
        biblioteca.guardarPartido(Partido(liga.equipos[0].id, liga.equipos[1].id, ligaId = liga.id))
        // Opened with a plain intent, the way the home screen opens it.
        val control = Robolectric.buildActivity(AsistenteActivity::class.java, Intent(app, AsistenteActivity::class.java)).setup()
        // Siguiente moves from the first step to the destinations step.
        compose.onNodeWithText("Siguiente").performClick()
        return control
    }

    /** Deja correr el hilo principal hasta que [listo], con lo que el flujo hace en segundo plano. */
    private fun esperar(listo: () -> Boolean) {
        // Gives up after 5 seconds with a clear failure instead of hanging.
        val hasta = System.currentTimeMillis() + 5_000
        while (!listo()) {
            check(System.currentTimeMillis() < hasta) { "no terminó a tiempo" }
            // Sleeping gives background threads time to work; idle then runs whatever they posted
            // to the main thread.
            Thread.sleep(10)
            shadowOf(Looper.getMainLooper()).idle()
        }
    }

    /** Google: el canje del código y el canal de la cuenta; cualquier otra dirección falla. */
    private class TransporteDeGoogle : TransporteHttp {
        override fun postFormulario(direccion: String, cuerpo: String): RespuestaHttp {
            // Only the Google token endpoint is accepted, and only with the form-encoded code
            // 4/abc (its slash sent as %2F).
            if (direccion != ProveedorOAuth.GOOGLE.baseToken || "code=4%2Fabc" !in cuerpo) throw IOException(direccion)
            return RespuestaHttp(200, """{"access_token":"ya29.t","expires_in":3599,"token_type":"Bearer"}""")
        }

        override fun get(direccion: String, autorizacion: String?): RespuestaHttp {
            // The channel lookup must carry the bearer token returned by postFormulario.
            if (!direccion.startsWith("https://www.googleapis.com/youtube/v3/channels") || autorizacion != "Bearer ya29.t") {
                throw IOException(direccion)
            }
            return RespuestaHttp(
                200,
                """{"items":[{"snippet":{"title":"Canal Norte","thumbnails":{"default":{"url":"https://foto/c.png"}}}}]}""",
            )
        }

        /**
         * The flow under test needs no JSON posts, so any such call fails.
         */
        override fun postJson(direccion: String, cuerpo: String, autorizacion: String) = throw IOException(direccion)
    }
}
