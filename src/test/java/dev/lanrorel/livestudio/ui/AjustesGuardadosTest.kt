/*
 * Round-trips the preference-backed settings classes through the SharedPreferences file named by
 * prefs_name, building a new wrapper for every read so each value comes from storage. Beyond plain
 * saving and reading, it checks the fallbacks: defaults before anything is saved, a layer saved
 * without orientation standing in for an orientation, general scoreboard settings backing a
 * league, an account under the old single key, and a stored match resumed only for matching teams.
 */
package dev.lanrorel.livestudio.ui

import android.app.Application
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AjustesDelMarcador
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.CapaDeFabrica
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.CeldasDelMarcador
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.core.auth.CuentaConectada
import dev.lanrorel.livestudio.core.auth.CuentaConectadaCodec
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Los ajustes del estudio leen lo que guardaron, con sus respaldos. */
@RunWith(RobolectricTestRunner::class)
class AjustesGuardadosTest {
    private val app: Application = ApplicationProvider.getApplicationContext()
    /**
     * The same file the wrappers are given; the tests also write and read keys in it directly to
     * set up and inspect what the wrappers do.
     */
    private val prefs = app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE)

    @Test
    fun cadaAjusteLeeLoQueGuardo() {
        // Nothing saved yet: each one reads its default.
        assertEquals(CalidadDeVideo.POR_DEFECTO, CalidadGuardada(prefs, app).leer())
        assertEquals(Escena.EN_VIVO, EscenaGuardada(prefs, app).leer())
        assertFalse(MicrofonoGuardado(prefs, app).leer())
        assertNull(PosicionDelPanelGuardada(prefs, app).leer(true))

        CalidadGuardada(prefs, app).guardar(CalidadDeVideo.BAJA)
        EscenaGuardada(prefs, app).guardar(Escena.FINAL)
        OrientacionGuardada(prefs, app).guardar(Orientacion.VERTICAL)
        MicrofonoGuardado(prefs, app).guardar(true)
        PosicionDelPanelGuardada(prefs, app).guardar(true, PosicionDelPanel(0.25f, 0.75f))
        // Takes only the context, yet reads back what it saved, like the wrappers that are given
        // prefs.
        LigaDelPartidoGuardada(app).guardar("l1")
        assertEquals(CalidadDeVideo.BAJA, CalidadGuardada(prefs, app).leer())
        assertEquals(Escena.FINAL, EscenaGuardada(prefs, app).leer())
        assertEquals(Orientacion.VERTICAL, OrientacionGuardada(prefs, app).leer())
        assertTrue(MicrofonoGuardado(prefs, app).leer())
        // Each orientation keeps its own panel position.
        assertEquals(PosicionDelPanel(0.25f, 0.75f), PosicionDelPanelGuardada(prefs, app).leer(true))
        assertNull(PosicionDelPanelGuardada(prefs, app).leer(false))
        assertEquals("l1", LigaDelPartidoGuardada(app).leer())
        // A blank league id reads back as null rather than as the blank string.
        LigaDelPartidoGuardada(app).guardar(" ")
        assertNull(LigaDelPartidoGuardada(app).leer())

        val destinos = listOf(Destino(Plataforma.YOUTUBE, "clave-1"), Destino(Plataforma.FACEBOOK, "clave-2"))
        // The set holds list indices: marking index 1 makes marcados return only the second
        // destination, while guardados keeps both in order.
        Destinos(prefs, app).guardar(destinos, setOf(1))
        assertEquals(destinos, Destinos(prefs, app).guardados().destinos)
        assertEquals(listOf(destinos[1]), Destinos(prefs, app).marcados())
    }

    @Test
    fun capasYMarcadorPorLigaConSuRespaldo() {
        // A layer saved without orientation is what an orientation reads until it has its own,
        // and it always comes back with a scoreboard; another league or scene keeps the factory one.
        val carrusel = Carrusel("c", listOf("foto.png"))
        CapaGuardada(prefs, app, Escena.ESPERA, "l1").guardar(listOf(carrusel))
        val horizontal = CapaGuardada(prefs, app, Escena.ESPERA, "l1", Orientacion.HORIZONTAL)
        assertEquals(listOf(carrusel) + CapaDeFabrica.ELEMENTOS.filterIsInstance<Marcador>(), horizontal.leer())
        // The horizontal read above is the fallback, so this wrapper still reports no layer of its
        // own.
        assertFalse(horizontal.tieneCapa())
        assertEquals(CapaDeFabrica.ELEMENTOS, CapaGuardada(prefs, app, Escena.ESPERA, "l2").leer())
        assertEquals(CapaDeFabrica.ELEMENTOS, CapaGuardada(prefs, app, Escena.FINAL, "l1").leer())

        // The general scoreboard settings back up a league until it saves its own.
        val general = AjustesDelMarcador(EstiloMarcador.COMPACTA, CeldasDelMarcador.NINGUNA)
        EstiloMarcadorGuardado(prefs, app).guardar(general)
        val deLaLiga = EstiloMarcadorGuardado(prefs, app, "l1")
        // The league reports a choice even though only the general settings were saved.
        assertTrue(deLaLiga.tieneEleccion())
        assertEquals(general, deLaLiga.leer())
        // Saving only a style for the league keeps the cells it had read from the general
        // settings.
        deLaLiga.guardar(EstiloMarcador.DOS_RENGLONES)
        assertEquals(AjustesDelMarcador(EstiloMarcador.DOS_RENGLONES, CeldasDelMarcador.NINGUNA), deLaLiga.leer())
        assertEquals(general, EstiloMarcadorGuardado(prefs, app).leer())
    }

    @Test
    fun cuentaViejaYPartidoAReanudar() {
        // An account under the old single key is read for its own platform only, until removed.
        val cuenta = CuentaConectada(Plataforma.YOUTUBE, "Canal", "token")
        // Written straight under the old single key, bypassing CuentaGuardada, to set up the
        // legacy case.
        prefs.edit().putString(app.getString(R.string.cuenta_key), CuentaConectadaCodec.encode(cuenta)).commit()
        val cuentas = CuentaGuardada(prefs, app)
        assertEquals(mapOf(Plataforma.YOUTUBE to cuenta), cuentas.leerTodas())
        cuentas.borrar(Plataforma.YOUTUBE)
        assertNull(cuentas.leer(Plataforma.YOUTUBE))
        val otra = cuenta.copy(plataforma = Plataforma.FACEBOOK)
        // After the old entry is removed, a new account is saved and read back under its own
        // platform.
        cuentas.guardar(otra)
        assertEquals(otra, cuentas.leer(Plataforma.FACEBOOK))

        // The last match is resumed only for the same teams in the same order.
        val partido = MatchState(equipo1 = "Rojos", equipo2 = "Azules", marcador1 = 3)
        prefs.edit().putString(app.getString(R.string.ultimo_key), MatchStateCodec.encode(partido)).commit()
        val reanudar = ReanudarElPartido(prefs, app)
        // Teams in the other order do not resume, and nothing is written under partido_key.
        assertFalse(reanudar.reanudar("Azules", "Rojos"))
        assertNull(prefs.getString(app.getString(R.string.partido_key), null))
        // Matching teams resume by copying the last match into partido_key, where it decodes equal
        // to the original.
        assertTrue(reanudar.reanudar("Rojos", "Azules"))
        assertEquals(partido, prefs.getString(app.getString(R.string.partido_key), null)?.let(MatchStateCodec::decode))
    }
}
