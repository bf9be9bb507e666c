/*
 * Checks Biblioteca, stored through GuardadoEnPreferencias in the app's SharedPreferences under
 * Robolectric. Leagues, destinations, the current match and the remembered choices written by one
 * instance must read back equal from a second instance. The id generator is a counter shared by
 * every instance in a test, so ids run id-1, id-2 in call order. Old destinations under the key
 * destinos, and leagues in an older form, are migrated once. After that, neither rerunning the
 * migration nor removing biblioteca_migracion_destinos brings old destinations in again.
 */
package dev.lanrorel.livestudio.data

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.DestinosCodec
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.StreamEndpoint
import dev.lanrorel.livestudio.core.StreamProtocol
import dev.lanrorel.livestudio.core.TipoDestino
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** La biblioteca sobre las preferencias de la app: cada registro vuelve igual, y lo viejo se migra una vez. */
@RunWith(RobolectricTestRunner::class)
class BibliotecaTest {
    /**
     * All Biblioteca instances in a test share this preferences file, so a writer and a later
     * reader see one store.
     */
    private val prefs = ApplicationProvider.getApplicationContext<Application>()
        .getSharedPreferences("livestudio", Context.MODE_PRIVATE)
    private var ultimoId = 0
    /**
     * Passes the same key that the migration test fills with old destinations.
     */
    private fun biblioteca() = Biblioteca(GuardadoEnPreferencias(prefs), { "id-${++ultimoId}" }, "destinos")

    @Test
    fun cadaRegistroVuelveIgual() {
        val escritora = biblioteca()
        val nueva = escritora.nuevaLiga("Liga|Sur", 0xFF123456.toInt(), EstiloMarcador.COMPACTA)
        // A new league starts with only the EN_VIVO scene active.
        assertEquals(listOf(Escena.EN_VIVO), nueva.escenas.filter { it.activa }.map { it.escena })
        val norte = escritora.nuevoEquipoPorOrden("Norte\\1", emptyList(), logo = "logos/n.png")
        val liga = nueva.copy(
            escenas = nueva.escenas.map { if (it.escena == Escena.FINAL) it.copy(titulo = "Fin\ndel año", detalle = "a|b", fondo = "f.jpg") else it },
            equipos = listOf(norte, escritora.nuevoEquipoPorOrden("Sur", listOf(norte))),
            destinosPorDefecto = listOf("d1", "d2"),
        )
        val otra = escritora.nuevaLiga("Otra", 1)
        escritora.guardarLiga(liga)
        escritora.guardarLiga(otra)
        // A known id is replaced where it stood.
        escritora.guardarLiga(liga.copy(nombre = "Renombrada"))
        val destinos = listOf(
            escritora.nuevoDestino("Mi canal", Destino(Plataforma.YOUTUBE, "k|1")),
            escritora.nuevoDestino("Servidor", Destino(null, "", TipoDestino.A_MANO, StreamEndpoint(StreamProtocol.RTMP, "rtmp://127.0.0.1/live/x"))),
        )
        escritora.guardarDestinos(destinos)
        val partido = Partido("e1", "e2", ligaId = liga.id, horaDeInicioMs = 1_700_000_000_000L, estado = EstadoDelPartido.EN_CURSO)
        escritora.guardarPartido(partido)
        val recordados = DestinosRecordados(
            ids = listOf("a", "b"), grabarEnElTelefono = false, visibilidadDeYoutube = VisibilidadDeYoutube.NO_LISTADA,
            destinoDeFacebook = DestinoDeFacebook.Pagina("123", "Club Atlético: 1ª"), visibilidadDeFacebook = VisibilidadDeFacebook.AMIGOS,
            plataformasApagadas = setOf(Plataforma.FACEBOOK), servidorApagado = true,
        )
        escritora.guardarDestinosRecordados(recordados)

        val lectora = biblioteca()
        // A fresh instance reads everything back from preferences, including the rename applied in
        // place.
        assertEquals(listOf(liga.copy(nombre = "Renombrada"), otra), lectora.ligas())
        assertEquals(destinos, lectora.destinos())
        assertEquals(partido, lectora.partido())
        assertEquals(recordados, lectora.destinosRecordados())
        lectora.borrarPartido()
        assertNull(lectora.partido())
        // A record from before the later fields reads them as their defaults.
        prefs.edit().putString("biblioteca_destinos_recordados", "DESTINOS_RECORDADOS|0|a,b").commit()
        assertEquals(DestinosRecordados(ids = listOf("a", "b"), grabarEnElTelefono = false), lectora.destinosRecordados())
    }

    @Test
    fun loViejoSeMigraUnaSolaVez() {
        val aMano = Destino(null, "", TipoDestino.A_MANO, StreamEndpoint(StreamProtocol.RTMP, "rtmp://127.0.0.1:1935/live/x"))
        prefs.edit()
            .putString("destinos", DestinosCodec.encode(listOf(Destino(Plataforma.YOUTUBE, "k"), aMano), setOf(0)))
            .putString("biblioteca_ligas", "LIGA|l1|Vieja|FUTBOL|5|BARRA|\nEQUIPO|e1|Uno|U|1|2|\nEQUIPO|e2|Dos|D|3|4|logos/d.png")
            .commit()
        // Building the library runs the migration. The counter hands out id-1 and id-2, the
        // YouTube destination is named after its platform, and the manual one is named after its
        // host.
        val biblioteca = biblioteca()
        assertEquals(
            listOf(
                DestinoDeBiblioteca("id-1", "YouTube", Destino(Plataforma.YOUTUBE, "k")),
                DestinoDeBiblioteca("id-2", "127.0.0.1", aMano),
            ),
            biblioteca.destinos(),
        )
        // Teams of the old 7-field form get their palette slot by their order.
        assertEquals(
            listOf(
                Liga(
                    "l1", "Vieja", 5,
                    equipos = listOf(
                        Equipo("e1", "Uno", "U", 1, 2, colorIndex = PaletaDeEquipos.indicePara(0)),
                        Equipo("e2", "Dos", "D", 3, 4, "logos/d.png", colorIndex = PaletaDeEquipos.indicePara(1)),
                    ),
                ),
            ),
            biblioteca.ligas(),
        )
        // Old destinations written later are not migrated again.
        prefs.edit().putString("destinos", DestinosCodec.encode(listOf(Destino(Plataforma.FACEBOOK, "z")), emptySet())).commit()
        // A second migration reports false and adds nothing.
        assertFalse(biblioteca().migrarSiHaceFalta())
        assertEquals(2, biblioteca().destinos().size)
        // Nor are they merged into a library that already has destinations.
        prefs.edit().remove("biblioteca_migracion_destinos").commit()
        // Even with that key removed, old destinations are not merged, because the library already
        // holds two.
        assertEquals(2, biblioteca().destinos().size)
    }
}
