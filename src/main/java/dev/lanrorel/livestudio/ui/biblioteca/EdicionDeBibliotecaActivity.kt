/*
 * Hosts three library editing screens: a league editor, a team editor and a league's scene list.
 * The intent extras choose the first screen. After that, the Compose state `paso` alone decides
 * what `setContent` draws. Every save or delete writes the whole league through `Biblioteca`,
 * bumps `revision` so remembered reads are redone, and usually finishes the activity.
 * `sesionDeLogo` holds the team logo being edited. It is seeded when the team editor opens,
 * confirmed after a save, and discarded on back or delete.
 */
package dev.lanrorel.livestudio.ui.biblioteca

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.EstiloMarcador
import dev.lanrorel.livestudio.data.ArchivosDeLaApp
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.data.logo.CodificadorDeImagenAndroid
import dev.lanrorel.livestudio.data.logo.Logos
import dev.lanrorel.livestudio.data.logo.ProcesadorDeLogo
import dev.lanrorel.livestudio.ui.biblioteca.equipos.EditorDeEquipo
import dev.lanrorel.livestudio.ui.biblioteca.equipos.LigaParaElEquipo
import dev.lanrorel.livestudio.ui.biblioteca.ligas.EscenasDeLaLiga
import dev.lanrorel.livestudio.ui.estudio.LienzoDeLaEscenaActivity
import dev.lanrorel.livestudio.ui.theme.LivestudioTheme

/**
 * La edición de la biblioteca: el editor de una liga, el de un equipo y las escenas de una liga. La pantalla de
 * arranque la elige el intent; el paso actual decide qué se muestra.
 */
class EdicionDeBibliotecaActivity : ComponentActivity() {

    /**
     * Lazy because property initializers run before the activity has resources, so `getString`
     * could not be called there.
     */
    private val prefs by lazy { getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE) }

    /**
     * Built over the same preferences, with random ids and a storage key taken from a string
     * resource.
     */
    private val biblioteca by lazy { Biblioteca(GuardadoEnPreferencias(prefs), GeneradorDeId.aleatorio, getString(R.string.destinos_key)) }
    /**
     * Logo files live under the app's `filesDir` and pass through the logo processor with the
     * Android image encoder.
     */
    private val logos by lazy { Logos(ArchivosDeLaApp(filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid())) }

    /**
     * Compose state, so assigning it recomposes the `when` in `setContent`. The initial value is
     * replaced in `onCreate`.
     */
    private var paso by mutableStateOf<PasoDeEdicion>(PasoDeEdicion.Liga(null))

    // Sube con cada guardado para que las pantallas vuelvan a leer la biblioteca.
    private var revision by mutableIntStateOf(0)

    /**
     * Lazy so that `logos` exists first. The session receives `dibujarLogo` to turn a stored logo
     * name into a Bitmap.
     */
    private val sesionDeLogo by lazy { SesionDeLogo(logos) { nombre -> dibujarLogo(nombre) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before seeding, because `sembrarLogoDelPasoInicial` reads `paso`.
        paso = pasoDelIntent(intent)
        // Runs before `setContent`, so the team editor's first `logoParaMostrar` call already sees
        // the seeded session.
        sembrarLogoDelPasoInicial()
        // System back goes through `volver`, the same path as the screens' own back action.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() = volver()
        })
        setContent {
            LivestudioTheme {
                when (val actual = paso) {
                    is PasoDeEdicion.Liga -> key(actual.ligaId) {
                        PantallaDelEditorDeLiga(actual.ligaId)
                    }
                    is PasoDeEdicion.Equipo -> key(actual.ligaId, actual.equipoId) {
                        PantallaDelEditorDeEquipo(actual.ligaId, actual.equipoId)
                    }
                    is PasoDeEdicion.Escenas -> key(actual.ligaId) {
                        PantallaDeLasEscenas(actual.ligaId)
                    }
                }
            }
        }
    }

    @Composable
    private fun PantallaDelEditorDeLiga(ligaId: String?) {
        // Keyed on `revision`, so a save re-reads the league. A null id means a new league and
        // skips the lookup.
        val liga = remember(revision, ligaId) { ligaId?.let { biblioteca.liga(it) } }
        // La liga pedida ya no existe: no hay nada que editar.
        if (ligaId != null && liga == null) {
            // `finish` runs from an effect rather than during composition. The `Unit` key makes it
            // run once.
            LaunchedEffect(Unit) { finish() }
            return
        }
        PantallaLigaNueva(
            { volver() },
            { datos: DatosDeLigaNueva ->
                if (liga == null) {
                    crearLiga(datos)
                } else {
                    guardarLiga(liga.id, datos)
                }
            },
            DatosDeLigaNueva(
                liga?.nombre ?: "",
                liga?.colorBase,
                liga?.estiloMarcador ?: EstiloMarcador.BARRA,
                liga?.deporte ?: Deporte.porDefecto,
            ),
            liga?.equipos?.size ?: 0,
            liga != null,
            liga?.let { actual -> { paso = PasoDeEdicion.Escenas(actual.id) } },
        )
    }

    @Composable
    private fun PantallaDeLasEscenas(ligaId: String) {
        // Each chosen scene opens the canvas activity for this league.
        EscenasDeLaLiga(
            { volver() },
            { escena -> startActivity(LienzoDeLaEscenaActivity.intent(this, ligaId, escena)) },
        )
    }

    @Composable
    private fun PantallaDelEditorDeEquipo(ligaId: String?, equipoId: String?) {
        // Re-read on each `revision`, so the league picker and the palette colors stay current.
        val todasLasLigas = remember(revision) { biblioteca.ligas() }
        // The selected league is reset when the ids change. It stays null when `ligaId` is null or
        // not found, and then saving does nothing.
        var ligaDelEquipo by remember(ligaId, equipoId) {
            mutableStateOf(ligaId?.let { id -> todasLasLigas.find { it.id == id } })
        }
        val actual = ligaDelEquipo
        // Depends on the selected league, so picking another league for a new team re-runs it. It
        // is always null for a new team.
        val editado = remember(revision, actual?.id, equipoId) {
            val id = actual?.id
            if (id != null && equipoId != null) equipoGuardado(id, equipoId) else null
        }
        // El equipo pedido ya no existe: no hay nada que editar.
        if (equipoId != null && editado == null) {
            LaunchedEffect(Unit) { finish() }
            return
        }
        EditorDeEquipo(
            getString(R.string.equipo_titulo),
            DatosDeEquipo(
                editado?.nombre ?: "",
                editado?.nombreCorto ?: "",
                editado?.colorAsignado,
                editado?.colorSecundario,
            ),
            logoParaMostrar(),
            { volver() },
            { datos: DatosDeEquipo ->
                if (actual != null) {
                    // With no league selected, the save is ignored and the screen stays open.
                    guardarEquipo(actual.id, equipoId, datos)
                }
            },
            { bytes: ByteArray -> elegirLogo(bytes) },
            { quitarLogo() },
            { logoParaMostrar() },
            if (editado != null && equipoId != null && actual != null) {
                { borrarEquipo(actual.id, equipoId) }
            } else {
                null
            },
            todasLasLigas.map { LigaParaElEquipo(it.id, it.nombre, PaletaDeEquipos.colorPara(it.equipos.size)) },
            actual?.id,
            // Solo un equipo nuevo puede cambiar de liga.
            if (equipoId == null) {
                { id: String -> todasLasLigas.find { it.id == id }?.let { ligaDelEquipo = it } }
            } else {
                null
            },
        )
    }

    /**
     * For example, pantalla="equipo", liga="L1" and no equipo gives `Equipo("L1", null)`, a new
     * team in L1. Any other or missing pantalla opens the league editor.
     */
    private fun pasoDelIntent(intent: Intent?): PasoDeEdicion {
        val ligaId = intent?.getStringExtra(EXTRA_LIGA)
        val equipoId = intent?.getStringExtra(EXTRA_EQUIPO)
        return if (intent?.getStringExtra(EXTRA_PANTALLA) == PANTALLA_EQUIPO) {
            PasoDeEdicion.Equipo(ligaId, equipoId)
        } else {
            PasoDeEdicion.Liga(ligaId)
        }
    }

    private fun sembrarLogoDelPasoInicial() {
        val actual = paso
        if (actual is PasoDeEdicion.Equipo) {
            // Seeds the session with the stored logo name, or null for a new team, and reassigns
            // the same step.
            abrirEditorConLogo(equipoGuardado(actual.ligaId, actual.equipoId)?.logo, actual)
        }
    }

    /**
     * Only the scenes step stays in the activity, going back to the editor of the same league. The
     * team step drops any pending logo before closing.
     */
    private fun volver() {
        when (val actual = paso) {
            is PasoDeEdicion.Liga -> finish()
            is PasoDeEdicion.Equipo -> {
                sesionDeLogo.descartar()
                finish()
            }
            is PasoDeEdicion.Escenas -> paso = PasoDeEdicion.Liga(actual.ligaId)
        }
    }

    private fun abrirEditorConLogo(logoGuardado: String?, destino: PasoDeEdicion) {
        sesionDeLogo.sembrar(logoGuardado)
        paso = destino
    }

    private fun equipoGuardado(ligaId: String?, equipoId: String?): Equipo? {
        // Null ids, a missing league or a missing team all give null. Callers treat that as
        // "nothing to edit".
        if (ligaId == null || equipoId == null) return null
        return biblioteca.liga(ligaId)?.equipos?.find { it.id == equipoId }
    }

    private fun logoParaMostrar(): Bitmap? = sesionDeLogo.paraMostrar()

    private fun crearLiga(datos: DatosDeLigaNueva) {
        // Without a chosen color, nothing is created and the screen stays open.
        val color = datos.colorBase ?: return
        val liga = biblioteca.nuevaLiga(datos.nombre, color, datos.estilo, datos.deporte)
        biblioteca.guardarLiga(liga)
        // Bumped before finishing, so any recomposition before the activity closes reads the saved
        // data.
        revision++
        finish()
    }

    private fun guardarLiga(id: String, datos: DatosDeLigaNueva) {
        // A league deleted meanwhile, or a missing color, leaves everything unchanged.
        val liga = biblioteca.liga(id) ?: return
        val color = datos.colorBase ?: return
        biblioteca.guardarLiga(
            liga.copy(
                nombre = datos.nombre,
                colorBase = color,
                deporte = datos.deporte,
                estiloMarcador = datos.estilo,
            )
        )
        revision++
        finish()
    }

    private fun guardarEquipo(ligaId: String, equipoId: String?, datos: DatosDeEquipo) {
        val liga = biblioteca.liga(ligaId) ?: return
        // A null `anterior` sends the code down the creation branch below.
        val anterior = equipoId?.let { id -> liga.equipos.find { it.id == id } }
        // Read before the team is built, because the team stores this logo name.
        val logo = sesionDeLogo.logoAGuardar()
        // -1 y 0 no son colores elegidos.
        val colorElegido = datos.colorPrincipal?.takeIf { it != Equipo.SIN_COLOR && it != 0 }
        val equipo = if (anterior != null) {
            val color = colorElegido ?: anterior.colorPrincipal
            anterior.copy(
                nombre = datos.nombre,
                nombreCorto = datos.nombreCorto.ifBlank { datos.nombre },
                colorPrincipal = color,
                colorSecundario = datos.colorSecundario ?: anterior.colorSecundario,
                logo = logo,
                deporte = liga.deporte,
            )
        } else {
            // The new team's id and default color come from `Biblioteca`, based on the league's
            // existing teams.
            val creado = biblioteca.nuevoEquipoPorOrden(datos.nombre, liga.equipos, logo, liga.deporte)
            val color = colorElegido ?: creado.colorAsignado
            creado.copy(
                nombreCorto = datos.nombreCorto.ifBlank { datos.nombre },
                colorPrincipal = color,
                colorSecundario = datos.colorSecundario ?: PaletaDeEquipos.colorDeTexto(color),
            )
        }
        // New teams are appended at the end. An edited team is replaced in place, so the order is
        // kept.
        val equipos = if (anterior == null) {
            liga.equipos + equipo
        } else {
            liga.equipos.map { if (it.id == anterior.id) equipo else it }
        }
        biblioteca.guardarLiga(liga.copy(equipos = equipos))
        // Confirmed only after the league is saved, so a failed lookup above leaves the session
        // pending.
        sesionDeLogo.confirmar()
        revision++
        finish()
    }

    private fun borrarEquipo(ligaId: String, equipoId: String) {
        val liga = biblioteca.liga(ligaId) ?: return
        val equipo = liga.equipos.find { it.id == equipoId } ?: return
        // The league is saved without the team first, then the team's logo file is removed.
        biblioteca.guardarLiga(liga.copy(equipos = liga.equipos.filter { it.id != equipoId }))
        equipo.logo?.let { logos.borrar(it) }
        sesionDeLogo.descartar()
        revision++
        finish()
    }

    private fun elegirLogo(bytes: ByteArray): Boolean = sesionDeLogo.elegir(bytes)

    private fun quitarLogo() {
        sesionDeLogo.quitar()
    }

    /**
     * Any read or decode failure gives null instead of throwing.
     */
    private fun dibujarLogo(nombre: String): Bitmap? = runCatching {
        logos.leer(nombre)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
    }.getOrNull()

    companion object {
        private const val EXTRA_EQUIPO = "equipo"
        private const val EXTRA_LIGA = "liga"
        private const val EXTRA_PANTALLA = "pantalla"
        // Only `PANTALLA_EQUIPO` is checked when reading the intent. Every other value falls back
        // to the league editor.
        private const val PANTALLA_EQUIPO = "equipo"
        private const val PANTALLA_LIGA = "liga"

        // A null `ligaId` opens the editor for a new league.
        fun intentDeLiga(contexto: Context, ligaId: String?): Intent =
            Intent(contexto, EdicionDeBibliotecaActivity::class.java).apply {
                putExtra(EXTRA_PANTALLA, PANTALLA_LIGA)
                putExtra(EXTRA_LIGA, ligaId)
            }

        // A null `equipoId` opens the editor for a new team. A null `ligaId` starts it without a
        // selected league.
        fun intentDeEquipo(contexto: Context, ligaId: String?, equipoId: String?): Intent =
            Intent(contexto, EdicionDeBibliotecaActivity::class.java).apply {
                putExtra(EXTRA_PANTALLA, PANTALLA_EQUIPO)
                putExtra(EXTRA_LIGA, ligaId)
                putExtra(EXTRA_EQUIPO, equipoId)
            }
    }
}
