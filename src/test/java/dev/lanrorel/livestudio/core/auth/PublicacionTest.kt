/*
 * Drives the YouTube and Facebook publishing steps against a scripted transport that records every
 * request and replies from a queue in order. Each test queues one answer per expected call, then
 * checks the result and the recorded method, address, body and authorization of each call. A null
 * in the queue throws IOException to stand for a lost network. An exhausted queue throws
 * NoSuchElementException from removeFirst, so an extra call does not go unnoticed. Platform
 * refusals are expected back as ResultadoDifusion.Error rather than thrown.
 */
package dev.lanrorel.livestudio.core.auth

import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import java.io.IOException

/** Transporte de prueba: anota cada petición y contesta lo que se le encola. */
private class TransporteDePrueba(vararg respuestas: RespuestaHttp?) : TransporteHttp {
    /**
     * One recorded call. FORM leaves the authorization null and GET leaves the body null, so whole
     * requests can be compared with equals.
     */
    data class Peticion(val metodo: String, val direccion: String, val cuerpo: String?, val autorizacion: String?)

    val peticiones = mutableListOf<Peticion>()
    /**
     * Answers are consumed first in, first out, one per request.
     */
    private val cola = ArrayDeque(respuestas.toList())

    private fun responder(p: Peticion): RespuestaHttp {
        peticiones += p
        // A null answer stands for a network failure.
        return cola.removeFirst() ?: throw IOException("sin red")
    }

    override fun postFormulario(direccion: String, cuerpo: String) = responder(Peticion("FORM", direccion, cuerpo, null))
    override fun postJson(direccion: String, cuerpo: String, autorizacion: String) =
        responder(Peticion("JSON", direccion, cuerpo, autorizacion))
    override fun get(direccion: String, autorizacion: String?) = responder(Peticion("GET", direccion, null, autorizacion))
}

class PublicacionTest {

    @Test
    fun youtubeCreaLaEmisionElStreamYLosUne() {
        val transporte = TransporteDePrueba(
            RespuestaHttp(200, """{"id":"b1"}"""),
            RespuestaHttp(200, """{"id":"s1","cdn":{"ingestionInfo":{"streamName":"clave-1","ingestionAddress":"rtmp://a"}}}"""),
            RespuestaHttp(200, """{"id":"b1"}"""),
        )

        // Three calls are expected in order: create the broadcast, create the stream, then bind
        // them. A start time of 0 renders as the epoch.
        val resultado = PublicacionYoutube(transporte)
            .preparar("tok", "Final \"A\"", "Liga", VisibilidadDeYoutube.NO_LISTADA, 0L)

        // The id is the broadcast's and the key is the stream's streamName.
        assertEquals(ResultadoDifusion.Lista(id = "b1", clave = "clave-1"), resultado)
        val (emision, stream, union) = transporte.peticiones
        assertTrue(emision.direccion.endsWith("/youtube/v3/liveBroadcasts?part=snippet,status,contentDetails"))
        assertEquals("Bearer tok", emision.autorizacion)
        // Parsing the body back checks that the quotes in the title were JSON-escaped, rather than
        // comparing raw text.
        val cuerpo = LectorJson.objeto(emision.cuerpo!!)!!
        assertEquals(
            mapOf("title" to "Final \"A\"", "description" to "Liga", "scheduledStartTime" to "1970-01-01T00:00:00Z"),
            cuerpo["snippet"],
        )
        // NO_LISTADA is sent as privacyStatus unlisted.
        assertEquals(mapOf("privacyStatus" to "unlisted"), cuerpo["status"])
        assertTrue(stream.direccion.endsWith("/liveStreams?part=snippet,cdn"))
        // The bind joins broadcast b1 to stream s1, both ids taken from the two earlier answers.
        assertTrue(union.direccion.endsWith("/liveBroadcasts/bind?id=b1&streamId=s1&part=id,contentDetails"))
    }

    @Test
    fun youtubeDevuelveElErrorSinLanzar() {
        // The platform's message comes back with the token hidden, and nothing after it is sent.
        val rechazo = TransporteDePrueba(RespuestaHttp(403, """{"error":{"message":"el acceso tok no vale"}}"""))
        assertEquals(
            ResultadoDifusion.Error("el acceso ••• no vale"),
            PublicacionYoutube(rechazo).preparar("tok", "t", "d", VisibilidadDeYoutube.PUBLICA, 0L),
        )
        // Only one request was made: a refused first call stops the sequence.
        assertEquals(1, rechazo.peticiones.size)

        // A stream without its key, or a body that does not parse, is an error too.
        val sinClave = TransporteDePrueba(RespuestaHttp(200, """{"id":"b1"}"""), RespuestaHttp(200, """{"id":"s1"}"""))
        // The second answer has no cdn.ingestionInfo, so there is no stream key to return.
        assertTrue(PublicacionYoutube(sinClave).preparar("tok", "t", "d", VisibilidadDeYoutube.PUBLICA, 0L) is ResultadoDifusion.Error)
        val ilegible = TransporteDePrueba(RespuestaHttp(200, "<html>"))
        // A body that does not parse is reported by its HTTP status.
        assertEquals(
            ResultadoDifusion.Error("La plataforma respondió 200."),
            PublicacionYoutube(ilegible).preparar("tok", "t", "d", VisibilidadDeYoutube.PUBLICA, 0L),
        )

        val sinRed = TransporteDePrueba(null)
        // The null answer throws inside the transport, yet preparar still returns an Error.
        assertTrue(PublicacionYoutube(sinRed).preparar("tok", "t", "d", VisibilidadDeYoutube.PUBLICA, 0L) is ResultadoDifusion.Error)
    }

    @Test
    fun facebookEnUnaPaginaUsaElTokenDeLaPagina() {
        // The queue holds answers for three calls in order: the page token, the live video and the
        // permalink.
        val transporte = TransporteDePrueba(
            RespuestaHttp(200, """{"access_token":"tp","id":"p1"}"""),
            RespuestaHttp(200, """{"id":"v1","secure_stream_url":"rtmps://live-api-s.facebook.com:443/rtmp/FB-1?s=2"}"""),
            RespuestaHttp(200, """{"permalink_url":"/p1/videos/9/"}"""),
        )

        val resultado = PublicacionFacebook(transporte).preparar(
            token = "tu",
            destino = DestinoDeFacebook.Pagina("p1", "Club"),
            titulo = "Final",
            descripcion = "A vs B",
            visibilidad = VisibilidadDeFacebook.AMIGOS,
            ahoraMs = 0L,
        )

        // The key is everything after /rtmp/ in the secure URL, query included. The relative
        // permalink is prefixed with the Facebook site address.
        assertEquals(ResultadoDifusion.Lista(id = "v1", clave = "FB-1?s=2", enlace = "https://www.facebook.com/p1/videos/9/"), resultado)
        val (pagina, vivo, enlace) = transporte.peticiones
        // The first call trades the user token, sent as a bearer header, for the page's own access
        // token.
        assertEquals(TransporteDePrueba.Peticion("GET", "https://graph.facebook.com/v21.0/p1?fields=access_token", null, "Bearer tu"), pagina)
        assertEquals("https://graph.facebook.com/v21.0/p1/live_videos", vivo.direccion)
        // A page sends no privacy of its own.
        assertEquals("status=LIVE_NOW&title=Final&description=A%20vs%20B&access_token=tp", vivo.cuerpo)
        // The permalink lookup uses the page token, not the user's.
        assertEquals("Bearer tp", enlace.autorizacion)
    }

    @Test
    fun facebookEnElPerfilMandaLaVisibilidadYDevuelveLosErrores() {
        val transporte = TransporteDePrueba(RespuestaHttp(400, """{"error":{"message":"Falta publish_video"}}"""))

        val resultado = PublicacionFacebook(transporte)
            .preparar("tu", DestinoDeFacebook.Perfil, "T", "D", VisibilidadDeFacebook.SOLO_YO, 0L)

        assertEquals(ResultadoDifusion.Error("Falta publish_video"), resultado)
        val vivo = transporte.peticiones.single()
        assertEquals("https://graph.facebook.com/v21.0/me/live_videos", vivo.direccion)
        // SOLO_YO is sent as the JSON {"value":"SELF"}, percent-encoded in the form body.
        assertTrue(vivo.cuerpo!!.contains("privacy=%7B%22value%22%3A%22SELF%22%7D"))

        // A page whose token does not come back, or no network at all, ends in an error too.
        val sinToken = TransporteDePrueba(RespuestaHttp(200, """{"id":"p1"}"""))
        // An answer without access_token means the page cannot be published to.
        assertTrue(
            PublicacionFacebook(sinToken).preparar("tu", DestinoDeFacebook.Pagina("p1", "C"), "T", "D", VisibilidadDeFacebook.PUBLICA, 0L)
                is ResultadoDifusion.Error,
        )
        assertTrue(
            PublicacionFacebook(TransporteDePrueba(null)).preparar("tu", DestinoDeFacebook.Perfil, "T", "D", VisibilidadDeFacebook.PUBLICA, 0L)
                is ResultadoDifusion.Error,
        )
    }

    @Test
    fun terminarCierraElVivoDeFacebook() {
        // The queue holds a success, then a 400, then a network failure.
        val transporte = TransporteDePrueba(RespuestaHttp(200, """{"id":"v1"}"""), RespuestaHttp(400, "{}"), null)
        val terminar = TerminarPublicacion(transporte)

        // TerminarPublicacion is called as a function, and with the first answer it reports true.
        assertTrue(terminar("v1", "tu"))
        // Ending a live video is a form POST to the video's node, with end_live_video=true and the
        // token in the body rather than in a header.
        assertEquals(
            TransporteDePrueba.Peticion("FORM", "https://graph.facebook.com/v21.0/v1", "end_live_video=true&access_token=tu", null),
            transporte.peticiones.single(),
        )
        // Both the 400 answer and the network failure come back as false rather than throwing.
        assertFalse(terminar.terminarFacebookPorId("v1", "tu"))
        assertFalse(terminar.terminarFacebookPorId("v1", "tu"))
    }
}
