/*
 * Checks the account-connection flow against in-memory fakes. FlujoDeCuenta starts a PKCE request
 * and keeps it as pending in the AlmacenDeCuenta. It matches the browser's return to that request
 * by state, exchanges the code over TransporteHttp, and saves the account with its secrets masked.
 * Each test reads back what the flow wrote to the fake store and what it sent through the fake
 * transport. Mismatched returns, provider refusals, failed exchanges and cancelling are all traced
 * through the stored pending request. The two codecs and Redaccion are checked on their own.
 */
package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.Plataforma
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

/** Conectar una cuenta: el pedido PKCE, la vuelta del navegador, el canje y lo que se guarda. */
class FlujoDeCuentaTest {

    /**
     * Holds one account per platform and a single pending request in memory, so the flow's writes
     * can be asserted directly. Saving an account for a platform that already has one replaces it,
     * and saving a null pending request clears it.
     */
    private class AlmacenEnMemoria : AlmacenDeCuenta {
        val cuentas = mutableMapOf<Plataforma, CuentaConectada>()
        var pedido: PendienteDeCuenta? = null
        override fun cuenta(plataforma: Plataforma) = cuentas[plataforma]
        override fun guardar(cuenta: CuentaConectada) { cuentas[cuenta.plataforma] = cuenta }
        override fun borrar(plataforma: Plataforma) { cuentas.remove(plataforma) }
        override fun pendiente() = pedido
        override fun guardarPendiente(pendiente: PendienteDeCuenta?) { pedido = pendiente }
    }

    /** Answers each address from [respuestas] and writes down what was sent; anything else fails. */
    private class TransporteDoble(val respuestas: Map<String, RespuestaHttp>) : TransporteHttp {
        /**
         * Records every request in call order as address and payload. For a GET the payload is the
         * authorization header, or empty when there is none, which is how the channel lookup's
         * bearer header is checked.
         */
        val enviados = mutableListOf<Pair<String, String>>()
        override fun postFormulario(direccion: String, cuerpo: String) = responder(direccion, cuerpo)
        override fun postJson(direccion: String, cuerpo: String, autorizacion: String) = responder(direccion, cuerpo)
        override fun get(direccion: String, autorizacion: String?) = responder(direccion, autorizacion.orEmpty())
        private fun responder(direccion: String, dato: String): RespuestaHttp {
            enviados += direccion to dato
            // An address with no canned answer throws IOException instead of answering, so an
            // unexpected request cannot pass silently.
            return respuestas[direccion] ?: throw IOException("sin respuesta")
        }
    }

    /**
     * The token is placed inside the channel title and page names below, so the tests can check
     * that it comes back masked as •••.
     */
    private val token = "ya29.secreto"
    private val canal = "https://www.googleapis.com/youtube/v3/channels?part=snippet&mine=true"
    /**
     * JUnit builds a new test instance for each test, so every test starts with an empty store.
     */
    private val almacen = AlmacenEnMemoria()

    /**
     * Answers the token exchange with the given body and the channel lookup with a fixed title and
     * photo. It gives the flow a deterministic byte source (byte i is i * 7) in place of
     * randomness, and returns the transport alongside the flow so tests can inspect what was sent.
     */
    private fun armar(canje: String) = TransporteDoble(
        mapOf(
            ProveedorOAuth.GOOGLE.baseToken to RespuestaHttp(200, canje),
            canal to RespuestaHttp(
                200,
                """{"items":[{"snippet":{"title":"Canal $token","thumbnails":{"default":{"url":"https://foto/c.png"}}}}]}""",
            ),
        ),
    ).let { it to FlujoDeCuenta(it, almacen, aleatorio = { n -> ByteArray(n) { i -> (i * 7).toByte() } }) }

    @Test
    fun youtubeDeIdaYVuelta() {
        val (transporte, flujo) = armar("""{"access_token":"$token","expires_in":3599,"token_type":"Bearer"}""")
        // The cast fails the test unless YouTube starts by opening a browser URL.
        val abrir = flujo.iniciar(Plataforma.YOUTUBE) as InicioDeConexion.Abrir
        val pedido = almacen.pedido!!
        assertEquals(Plataforma.YOUTUBE, pedido.plataforma)
        // The URL carries the challenge of the stored verifier and the stored state.
        assertTrue(abrir.url, abrir.url.endsWith("code_challenge=${Pkce.challenge(pedido.verifier)}&code_challenge_method=S256&state=${pedido.state}"))
        // While the pending request is stored and not failed, the platform reads as connecting.
        assertEquals(EstadoDeCuenta.Conectando, flujo.estado(Plataforma.YOUTUBE))

        val estado = flujo.atender(mapOf("state" to pedido.state, "code" to "4/código")) { "YouTube" }
        // The channel name is stored with the token masked, and the request is closed.
        val cuenta = CuentaConectada(Plataforma.YOUTUBE, "Canal •••", token, foto = "https://foto/c.png")
        assertEquals(EstadoDeCuenta.Conectada(cuenta), estado)
        assertEquals(cuenta, almacen.cuentas[Plataforma.YOUTUBE])
        assertNull(almacen.pedido)
        // The first request is the form-encoded code exchange. Its code is percent-encoded as
        // UTF-8, so '/' becomes %2F and 'ó' becomes %C3%B3.
        val (direccion, cuerpo) = transporte.enviados.first()
        assertEquals(ProveedorOAuth.GOOGLE.baseToken, direccion)
        assertTrue(cuerpo, "code=4%2Fc%C3%B3digo" in cuerpo && "code_verifier=${pedido.verifier}" in cuerpo)
        // The only other request is the channel lookup, which carries the new token as a bearer
        // header.
        assertEquals(listOf(canal to "Bearer $token"), transporte.enviados.drop(1))
    }

    @Test
    fun losRechazosQuedanCensuradosYCancelarLosRespeta() {
        val (transporte, flujo) = armar("""{"error":"invalid_grant","error_description":"Código vencido"}""")
        flujo.iniciar(Plataforma.YOUTUBE)
        // A return of another request fails this one, with nothing sent.
        assertEquals(
            EstadoDeCuenta.Error("La vuelta del navegador no coincide con el pedido."),
            flujo.atender(mapOf("state" to "otro", "code" to "x")) { "YouTube" },
        )
        // A mismatched state marks the stored request as failed instead of dropping it.
        assertTrue(almacen.pedido!!.fallo)

        // Starting again stores a new pending request whose state the next return must carry.
        flujo.iniciar(Plataforma.YOUTUBE)
        val pedido = almacen.pedido!!
        // The provider's refusal: the verifier never shows in the stored detail, and cancelling
        // keeps a failure visible.
        flujo.atender(mapOf("state" to pedido.state, "error" to "access_denied", "error_description" to "No ${pedido.verifier}")) { "YouTube" }
        flujo.cancelar()
        assertEquals(EstadoDeCuenta.Error("No •••"), flujo.estado(Plataforma.YOUTUBE))
        // Neither the mismatched return nor the provider's refusal reached the transport, so no
        // exchange was attempted.
        assertTrue(transporte.enviados.isEmpty())

        // A refused exchange fails the request and saves no account.
        flujo.iniciar(Plataforma.YOUTUBE)
        val estado = flujo.atender(mapOf("state" to almacen.pedido!!.state, "code" to "x")) { "YouTube" }
        // The exchange's error_description becomes the error text.
        assertEquals(EstadoDeCuenta.Error("Código vencido"), estado)
        assertTrue(almacen.cuentas.isEmpty())

        // Cancelling a request still open drops it.
        flujo.iniciar(Plataforma.YOUTUBE)
        flujo.cancelar()
        // Unlike the failed request above, a request that is still open leaves no trace after
        // cancelling.
        assertEquals(EstadoDeCuenta.SinConectar, flujo.estado(Plataforma.YOUTUBE))
    }

    @Test
    fun facebookSinPerfilTomaElNombreDeSuPrimeraPagina() {
        val paginas = "https://graph.facebook.com/v21.0/me/accounts?fields=id,name,picture.type(large)"
        val transporte = TransporteDoble(mapOf(paginas to RespuestaHttp(200, """{"data":[{"id":"9","name":"Club $token"}]}""")))
        val flujo = FlujoDeCuenta(transporte, almacen)
        // Facebook connects through its SDK, so no PKCE request is stored.
        assertEquals(InicioDeConexion.PorSdk, flujo.iniciar(Plataforma.FACEBOOK))
        assertNull(almacen.pedido)
        // Given a token directly, the flow only looks up the user's pages. Because just that
        // address is answered, the account takes the first page's name, and the token is masked in
        // both names.
        val estado = flujo.conectarConToken(Plataforma.FACEBOOK, token, "Facebook") as EstadoDeCuenta.Conectada
        assertEquals(CuentaConectada(Plataforma.FACEBOOK, "Club •••", token, listOf(ParPaginaFacebook("9", "Club •••"))), estado.cuenta)
    }

    @Test
    fun cuentaYPedidoGuardadosVuelvenIguales() {
        // Values full of |, \, :, ; and a newline must survive an encode and decode round trip for
        // both the account and the pending request.
        val cuenta = CuentaConectada(
            Plataforma.FACEBOOK, "Ana|B", "to\\ken",
            listOf(ParPaginaFacebook("1:2", "Club; A\\", "https://f/p.png"), ParPaginaFacebook("3", "Sin foto")), "https://f/a.png",
        )
        assertEquals(cuenta, CuentaConectadaCodec.decode(CuentaConectadaCodec.encode(cuenta)))
        val pedido = PendienteDeCuenta(Plataforma.YOUTUBE, "v|1", "s\\2", fallo = true, detalle = "No\npudo")
        assertEquals(pedido, PendienteDeCuentaCodec.decode(PendienteDeCuentaCodec.encode(pedido)))
    }

    @Test
    fun redaccion() {
        // An empty secret is not a match anywhere; longer secrets go first.
        assertEquals("Canal", Redaccion.ocultar("Canal", listOf("")))
        // With both ab and abc as secrets, abc is replaced first, so the result is x•••x rather
        // than x•••cx.
        assertEquals("x•••x", Redaccion.ocultar("xabcx", listOf("ab", "abc")))
    }
}
