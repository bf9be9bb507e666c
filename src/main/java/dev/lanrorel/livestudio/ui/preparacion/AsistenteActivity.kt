package dev.lanrorel.livestudio.ui.preparacion

import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.compose.setContent
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.lifecycle.lifecycleScope
import dev.lanrorel.livestudio.MainActivity
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.EnlacePublicacion
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.StreamEndpoint
import dev.lanrorel.livestudio.core.TipoDestino
import dev.lanrorel.livestudio.core.auth.CuentaConectada
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta
import dev.lanrorel.livestudio.core.auth.FlujoDeCuenta
import dev.lanrorel.livestudio.core.auth.InicioDeConexion
import dev.lanrorel.livestudio.core.auth.PendienteDeCuenta
import dev.lanrorel.livestudio.core.auth.PublicacionFacebook
import dev.lanrorel.livestudio.core.auth.PublicacionYoutube
import dev.lanrorel.livestudio.core.auth.ResultadoDifusion
import dev.lanrorel.livestudio.core.auth.TransporteHttpUrl
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube
import dev.lanrorel.livestudio.data.ArchivosDeLaApp
import dev.lanrorel.livestudio.data.Biblioteca
import dev.lanrorel.livestudio.data.DestinoDeBiblioteca
import dev.lanrorel.livestudio.data.DestinosRecordados
import dev.lanrorel.livestudio.data.Equipo
import dev.lanrorel.livestudio.data.EstadoDelPartido
import dev.lanrorel.livestudio.data.GeneradorDeId
import dev.lanrorel.livestudio.data.GuardadoEnPreferencias
import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.data.Partido
import dev.lanrorel.livestudio.data.logo.CodificadorDeImagenAndroid
import dev.lanrorel.livestudio.data.logo.Logos
import dev.lanrorel.livestudio.data.logo.ProcesadorDeLogo
import dev.lanrorel.livestudio.ui.CalidadGuardada
import dev.lanrorel.livestudio.ui.biblioteca.DatosDeEquipo
import dev.lanrorel.livestudio.ui.biblioteca.DatosDeLigaNueva
import dev.lanrorel.livestudio.ui.biblioteca.PantallaLigaNueva
import dev.lanrorel.livestudio.ui.biblioteca.equipos.EditorDeEquipo
import dev.lanrorel.livestudio.ui.biblioteca.equipos.LigaParaElEquipo
import dev.lanrorel.livestudio.ui.cuenta.AccesoFacebook
import dev.lanrorel.livestudio.ui.cuenta.AlmacenDeCuentaAndroid
import dev.lanrorel.livestudio.ui.cuenta.AperturaDelNavegador
import dev.lanrorel.livestudio.ui.cuenta.ResultadoDeFacebook
import dev.lanrorel.livestudio.ui.theme.LivestudioTheme
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.coroutineScope

/**
 * El asistente para preparar el partido: quien dirige elige, paso a paso, el deporte, el
 * partido y los destinos, y de aquí sale al estudio.
 */
class AsistenteActivity : ComponentActivity() {
    /**
     * Lazy because getString and getSharedPreferences need the Context, which is attached only
     * after construction. Everything built on prefs follows the same rule.
     */
    private val prefs by lazy { getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE) }
    private val biblioteca by lazy {
        Biblioteca(
            guardado = GuardadoEnPreferencias(prefs),
            generadorDeId = GeneradorDeId.aleatorio,
            claveDestinosViejos = getString(R.string.destinos_key),
        )
    }

    /** Los logos de la biblioteca, en los archivos de la app. */
    private val logos by lazy { Logos(ArchivosDeLaApp(filesDir), ProcesadorDeLogo(CodificadorDeImagenAndroid())) }

    /** El arranque al estudio. */
    private val arranque by lazy { ArranqueAlEstudio(this, prefs) }

    /** La última calidad elegida. */
    private val calidadGuardada by lazy { CalidadGuardada(prefs, this) }

    /** La pantalla que muestra el asistente. */
    private var vista by mutableStateOf<VistaDelAsistente>(VistaDelAsistente.Marco)
    private var paso by mutableStateOf(pasoDeArranque())
    private var deporteElegido by mutableStateOf(Deporte.porDefecto)
    /** La liga y los equipos del partido que se está armando. */
    private var ligaId by mutableStateOf<String?>(null)
    private var localId by mutableStateOf<String?>(null)
    private var visitanteId by mutableStateOf<String?>(null)
    /** El casillero cuyo selector de equipos está abierto; `null`, que ninguno. */
    private var ladoConLaHojaAbierta by mutableStateOf<LadoDelPartido?>(null)
    private var hojaDeLigasAbierta by mutableStateOf(false)
    private var avisoDelArmado by mutableStateOf<AvisoDelArmado?>(null)
    /** Los destinos de partida: grabar en el teléfono y el servidor encendido. */
    private var grabarActivado by mutableStateOf(true)
    private var servidorActivado by mutableStateOf(true)
    private var direccionDelServidor by mutableStateOf("")
    /** La calidad con la que se propone emitir. */
    private var calidadElegida by mutableStateOf(CalidadDeVideo.POR_DEFECTO)

    // ----- YouTube ----------------------------------------------------------------------

    /** La visibilidad con la que se proponen las emisiones de YouTube. */
    private var visibilidadElegida by mutableStateOf(VisibilidadDeYoutube.PRIVADA)

    // ----- Facebook ---------------------------------------------------------------------

    /** A dónde va la emisión de Facebook y con qué visibilidad —por defecto, el muro del usuario, público. */
    private var destinoDeFacebook by mutableStateOf<DestinoDeFacebook>(DestinoDeFacebook.Perfil)
    private var visibilidadDeFacebook by mutableStateOf(VisibilidadDeFacebook.PUBLICA)

    /** El título y la descripción de la publicación que se escriben en el asistente, para el envivo. */
    private var tituloEscrito by mutableStateOf("")
    private var descripcionEscrita by mutableStateOf("")

    /** Mientras se preparan las emisiones en las plataformas, el paso de destinos se queda quieto. */
    private var preparandoLaTransmision by mutableStateOf(false)

    /** El almacén de las cuentas, sobre las preferencias. */
    private val almacenDeCuenta by lazy { AlmacenDeCuentaAndroid(prefs, this) }
    internal val flujoDeCuenta by lazy { FlujoDeCuenta(transporte = TransporteHttpUrl(), almacen = almacenDeCuenta) }

    /** Las cuentas guardadas, recargadas a cada cambio. */
    private var cuentasGuardadas by mutableStateOf<Map<dev.lanrorel.livestudio.core.Plataforma, CuentaConectada>>(emptyMap())

    /**
     * Si quien dirige prendió o apagó cada salida. Las que no están cuentan como prendidas.
     */
    private var activacionDeLasSalidas by mutableStateOf<Map<Plataforma, Boolean>>(emptyMap())

    /** La conexión de cuenta en curso, o la que falló, según el almacén. */
    private var pendienteDeCuenta by mutableStateOf<PendienteDeCuenta?>(null)

    /**
     * Por qué la última conexión o preparación de cada cuenta no pudo completarse. Se borran
     * al volver a conectar una cuenta.
     */
    private var avisosDeLasCuentas by mutableStateOf<Map<Plataforma, String>>(emptyMap())

    /** Si se abrió el navegador para conectar una cuenta, para reconciliar al volver. */
    private var navegadorAbierto by mutableStateOf(false)

    /** Vuelve a leer la biblioteca y a armar de nuevo tras una alta de liga o de equipo. */
    private var revision by mutableIntStateOf(0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // El atrás recorre el asistente: cierra las hojas, vuelve un paso, y recién en la
        // primera pantalla cierra.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            // The callback is always enabled, so system back always goes through volver, which
            // holds every finish call.
            override fun handleOnBackPressed() = volver()
        })

        // Los destinos recordados mandan: se entra al asistente como se lo dejó la vez anterior.
        val recordados = biblioteca.destinosRecordados()
        val servidorGuardado = servidorDeLaBiblioteca()
        grabarActivado = recordados.grabarEnElTelefono
        // Both conditions must hold. With remembered ids ["a"] and a saved server "b", the server
        // starts off. With no remembered ids it starts on, unless servidorApagado is set.
        servidorActivado = !recordados.servidorApagado && conElServidorPrendido(recordados, servidorGuardado)
        // Las salidas se recuerdan apagadas, y nada más: que una plataforma no esté no la apaga.
        activacionDeLasSalidas = recordados.plataformasApagadas.associateWith { false }
        direccionDelServidor = servidorGuardado?.destino?.aMano?.url.orEmpty()
        calidadElegida = calidadGuardada.leer()
        visibilidadElegida = recordados.visibilidadDeYoutube
        destinoDeFacebook = recordados.destinoDeFacebook
        visibilidadDeFacebook = recordados.visibilidadDeFacebook

        // This runs after destinoDeFacebook is loaded from the remembered destinations. A
        // remembered Page that is no longer among the connected ones therefore falls back to
        // Perfil here and is saved that way.
        refrescarLaCuenta()

        // Lo armado la última vez entra preseleccionado.
        val precarga = precargaDelPartido(biblioteca.partido(), biblioteca.ligas())
        ligaId = precarga.ligaId
        localId = precarga.armado.localId
        visitanteId = precarga.armado.visitanteId

        setContent {
            LivestudioTheme {
                when (val actual = vista) {
                    VistaDelAsistente.Marco -> AsistentePantalla(modelo(), acciones())
                    VistaDelAsistente.LigaNueva -> PantallaLigaNueva(
                        alVolver = ::volver,
                        alCrear = ::crearLiga,
                    )
                    // dibujoLogoNuevo is a plain field, not Compose state, so changing it does not
                    // recompose by itself. The editor reads the current logo through alEscudoElegido.
                    VistaDelAsistente.EquipoNuevo -> key(actual) {
                        EditorDeEquipo(
                            titulo = getString(R.string.equipo_titulo_nuevo),
                            inicial = DatosDeEquipo(),
                            logo = dibujoLogoNuevo,
                            alVolver = ::salirDelEditor,
                            alGuardar = ::crearEquipo,
                            alElegirLogo = ::elegirLogo,
                            alQuitarLogo = ::quitarLogo,
                            alEscudoElegido = { dibujoLogoNuevo },
                            // The new team takes the next colour of the chosen league, as
                            // nuevoEquipoPorOrden gives it.
                            ligas = listOfNotNull(
                                ligaGuardada()?.let { LigaParaElEquipo(it.id, it.nombre, PaletaDeEquipos.colorPara(it.equipos.size)) },
                            ),
                            ligaElegidaId = ligaId,
                        )
                    }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Cancel runs before refrescarLaCuenta, so the pending connection read there is the one
        // left after cancelling. The refresh itself runs on every resume, not only after the
        // browser.
        if (navegadorAbierto) {
            navegadorAbierto = false
            flujoDeCuenta.cancelar()
            // Volvió del navegador: la conexión a medias se cancela y se limpian los avisos.
            avisosDeLasCuentas = emptyMap()
        }
        refrescarLaCuenta()
    }

    // ----- el modelo del asistente ------------------------------------------------------

    @Composable
    private fun modelo(): ModeloAsistente {
        // Reading revision ties this model to it. Lists cached with remember(rev) are read from
        // the biblioteca again only when revision changes.
        val rev = revision
        val ligas = remember(rev) { biblioteca.ligas() }
        val ligaElegida = ligas.firstOrNull { it.id == ligaId }
        // Los escudos se dibujan una vez por liga, no en cada recomposición.
        val escudos = remember(rev, ligaId) {
            ligaElegida?.equipos?.associate { it.id to it.logo?.let(::dibujarLogo) }.orEmpty()
        }
        val equipos = ligaElegida?.equipos.orEmpty().map {
            OpcionDeEquipo(
                id = it.id,
                nombre = it.nombre,
                colorPrincipal = it.colorAsignado,
                logo = escudos[it.id],
            )
        }
        // Ids are resolved only among the chosen league's teams; an id from another league shows
        // as empty.
        val local = equipos.firstOrNull { it.id == localId }
        val visitante = equipos.firstOrNull { it.id == visitanteId }
        // The sheet gets the side, the league's teams, the id already on that side, whether a
        // league is chosen, and whether there are no leagues at all.
        val hojaDeEquipos = ladoConLaHojaAbierta?.let { lado ->
            HojaDeEquipos(
                lado,
                equipos,
                if (lado == LadoDelPartido.LOCAL) localId else visitanteId,
                ligaElegida != null,
                ligas.isEmpty(),
            )
        }
        val partido = ModeloDePartido(
            hayLigas = ligas.isNotEmpty(),
            nombreDeLiga = ligaElegida?.nombre,
            local = local,
            visitante = visitante,
            aviso = avisoDelArmado,
        )

        // indiceDePaso depends on the declaration order of PasoDelAsistente. With a single sport
        // the wizard starts at PARTIDO, so the first index shown is 1.
        return ModeloAsistente(
            titulo = tituloDeEncabezado(paso)?.let { getString(it) },
            paso = paso,
            indice = paso.ordinal,
            total = PasoDelAsistente.entries.size,
            deporte = ModeloDeDeporte(
                deportes = Deporte.entries.map {
                    OpcionDeDeporte(it, getString(nombreDeDeporte(it)), it == deporteElegido)
                },
            ),
            partido = partido,
            destinos = ModeloDeDestinos(
                salidas = salidasDeDestino(),
                servidorActivo = servidorActivado,
                direccion = direccionDelServidor,
                direccionInvalida = direccionInvalida(direccionDelServidor),
                calidadElegida = calidadElegida,
                titulo = tituloEscrito,
                tituloSugerido = tituloSugeridoDeLaPublicacion(
                    local = local?.nombre,
                    visitante = visitante?.nombre,
                    liga = ligaElegida?.nombre,
                ),
                descripcion = descripcionEscrita,
                descripcionSugerida = partidoDeLaPublicacion(
                    local = local?.nombre,
                    visitante = visitante?.nombre,
                ),
            ),
            puedeContinuar = puedeContinuar(partido),
            preparando = preparandoLaTransmision,
            hojaDeEquipos = hojaDeEquipos,
            hojaDeLigas = if (hojaDeLigasAbierta) HojaDeLigas(
                ligas = ligas.map {
                    OpcionDeLiga(
                        id = it.id,
                        nombre = it.nombre,
                        colorBase = it.colorBase,
                        nombreAccesible = getString(R.string.asistente_elegir_liga, it.nombre),
                    )
                },
                ligaElegidaId = ligaId,
            ) else null,
        )
    }

    /**
     * Las salidas del paso de los destinos: YouTube, Facebook con su cuenta conectada, y la
     * grabación en este teléfono.
     */
    private fun salidasDeDestino(): List<SalidaDeDestino> = listOf(
        salidaDeYoutube(
            nombre = getString(R.string.destination_youtube),
            cuenta = estadoDeLaCuenta(Plataforma.YOUTUBE),
            activa = salidaActiva(Plataforma.YOUTUBE),
            visibilidad = visibilidadElegida,
            nota = avisosDeLasCuentas[Plataforma.YOUTUBE],
        ),
        salidaDeFacebook(
            nombre = getString(R.string.destination_facebook),
            cuenta = estadoDeLaCuenta(Plataforma.FACEBOOK),
            activa = salidaActiva(Plataforma.FACEBOOK),
            destino = destinoDeFacebook,
            paginas = cuentasGuardadas[Plataforma.FACEBOOK]?.paginas.orEmpty(),
            visibilidad = visibilidadDeFacebook,
            nota = avisosDeLasCuentas[Plataforma.FACEBOOK],
        ),
        salidaDeGrabacion(
            nombre = getString(R.string.destination_phone),
            activa = grabarActivado,
        ),
    )

    /**
     * Phone, server and platform toggles and the Facebook options are saved at once. YouTube
     * visibility and the server address are saved only in irAlEstudio. Title and description are
     * not saved.
     */
    private fun acciones() = AccionesDelAsistente(
        alVolver = ::volver,
        alElegirDeporte = { deporteElegido = it },
        alAbrirHojaDeEquipos = { ladoConLaHojaAbierta = it },
        alAbrirHojaDeLigas = { hojaDeLigasAbierta = true },
        alElegirLiga = ::elegirLiga,
        alCrearLiga = ::abrirLigaNueva,
        alElegirEquipo = ::elegirEquipo,
        alCrearEquipo = ::abrirEditorDeEquipo,
        alAlternarGrabar = {
            grabarActivado = !grabarActivado
            recordarLasSalidas()
        },
        alAlternarServidor = {
            servidorActivado = !servidorActivado
            recordarLasSalidas()
        },
        alEscribirDireccion = { direccionDelServidor = it },
        alElegirCalidad = ::elegirCalidad,
        alActivar = ::activarLaSalida,
        alDesactivar = {
            activacionDeLasSalidas = activacionDeLasSalidas + (it to false)
            recordarLasSalidas()
        },
        alElegirVisibilidad = { visibilidadElegida = it },
        alElegirDestinoDeFacebook = {
            destinoDeFacebook = it
            recordarOpcionesDeFacebook()
        },
        alElegirVisibilidadDeFacebook = {
            visibilidadDeFacebook = it
            recordarOpcionesDeFacebook()
        },
        alEscribirTitulo = { tituloEscrito = it },
        alEscribirDescripcion = { descripcionEscrita = it },
        alConectar = ::conectarLaCuenta,
        alDesconectar = ::desconectarLaCuenta,
        alCerrarHoja = ::cerrarHojas,
        alContinuar = ::continuar,
    )

    // ----- el armado --------------------------------------------------------------------

    private fun elegirLiga(id: String?) {
        // A null id clears the choice; either way, both teams are cleared too.
        ligaId = id
        // Otra liga trae otros equipos: el armado anterior no sirve y se parte de cero.
        localId = null
        visitanteId = null
        avisoDelArmado = null
        cerrarHojas()
    }

    /**
     * Elige [id] para el casillero abierto. Si el equipo ya está en el otro lado y no se
     * puede aplicar, se avisa; si el armado intercambió los equipos, también se avisa.
     */
    private fun elegirEquipo(id: String) {
        // Without an open side there is no slot to fill, so the choice is ignored.
        val lado = ladoConLaHojaAbierta ?: return
        // Reads the league straight from the biblioteca, for the names in the notices.
        val equipos = ligaGuardada()?.equipos.orEmpty()
        when (val eleccion = elegirEquipoEnElArmado(lado, id, ArmadoDelPartido(localId, visitanteId))) {
            is EleccionDeEquipo.Rechazada -> {
                avisoDelArmado = AvisoDelArmado.EquipoDelOtroLado(
                    equipo = equipos.firstOrNull { it.id == id }?.nombre.orEmpty(),
                    lado = eleccion.ladoQueLoTiene,
                )
            }
            is EleccionDeEquipo.Aplicada -> {
                localId = eleccion.armado.localId
                visitanteId = eleccion.armado.visitanteId
                // Names are looked up after the ids are updated, so they match the positions after
                // a swap.
                avisoDelArmado = if (eleccion.intercambiados) {
                    AvisoDelArmado.Intercambiados(
                        local = equipos.firstOrNull { it.id == localId }?.nombre.orEmpty(),
                        visitante = equipos.firstOrNull { it.id == visitanteId }?.nombre.orEmpty(),
                    )
                } else {
                    null
                }
            }
        }
        // The sheet closes whether the choice was applied or rejected.
        ladoConLaHojaAbierta = null
    }

    // ----- liga nueva -------------------------------------------------------------------

    private fun abrirLigaNueva() {
        cerrarHojas()
        vista = VistaDelAsistente.LigaNueva
    }

    private fun crearLiga(datos: DatosDeLigaNueva) {
        // Without a base colour nothing is created, and the new-league screen stays open.
        val colorBase = datos.colorBase ?: return
        val liga = biblioteca.nuevaLiga(
            nombre = datos.nombre,
            colorBase = colorBase,
            estiloMarcador = datos.estilo,
            deporte = datos.deporte,
        )
        biblioteca.guardarLiga(liga)
        // revision is bumped before elegirLiga because modelo() caches the league list under
        // remember(rev). Without the bump the new id would not be in the cached list, and the
        // fresh league would show as unchosen.
        revision++
        vista = VistaDelAsistente.Marco
        // La liga recién hecha queda armada: es la que se va a usar.
        elegirLiga(liga.id)
    }

    // ----- equipo nuevo -----------------------------------------------------------------

    /** El lado para el que se cargó el equipo nuevo —el que tenía el selector abierto—. */
    private var ladoDelEquipoNuevo: LadoDelPartido? = null
    /** El logo del equipo nuevo, ya guardado en el almacén de logos, y su dibujo. */
    private var nombreLogoNuevo: String? = null
    private var dibujoLogoNuevo: Bitmap? = null
    /** Si ya se están pidiendo las fotos que les faltan a las cuentas. */
    private var pidiendoLaFoto = false

    private fun abrirEditorDeEquipo() {
        // ladoDelEquipoNuevo is copied before cerrarHojas, which sets ladoConLaHojaAbierta to
        // null. In the other order the new team would never be armed on either side.
        ladoDelEquipoNuevo = ladoConLaHojaAbierta
        cerrarHojas()
        // Only drops references. Any earlier logo was already deleted or now belongs to a team.
        limpiarSesionDeLogo()
        vista = VistaDelAsistente.EquipoNuevo
    }

    /** Salir sin guardar: la foto ya copiada no queda flotando en disco. */
    private fun salirDelEditor() {
        // The file is deleted only when leaving without saving. After crearEquipo, the team keeps
        // the name.
        nombreLogoNuevo?.let(logos::borrar)
        limpiarSesionDeLogo()
        ladoDelEquipoNuevo = null
        vista = VistaDelAsistente.Marco
    }

    private fun crearEquipo(datos: DatosDeEquipo) {
        // Without a chosen league nothing is saved, and the editor stays open with its logo.
        val liga = ligaGuardada() ?: return
        // A secondary colour given without a primary one is ignored. With only a primary, the
        // secondary comes from PaletaDeEquipos.colorDeTexto. A short name that is blank or equal
        // to the name is not stored.
        val equipo = biblioteca
            .nuevoEquipoPorOrden(datos.nombre, liga.equipos, nombreLogoNuevo, liga.deporte)
            .let { e ->
                datos.colorPrincipal?.let { principal ->
                    e.copy(
                        colorPrincipal = principal,
                        colorSecundario = datos.colorSecundario ?: PaletaDeEquipos.colorDeTexto(principal),
                    )
                } ?: e
            }
            .let { e ->
                if (datos.nombreCorto.isBlank() || datos.nombreCorto == datos.nombre) e
                else e.copy(nombreCorto = datos.nombreCorto)
            }
        biblioteca.guardarLiga(liga.copy(equipos = liga.equipos + equipo))
        // El equipo recién cargado queda armado en el lado desde el que se abrió el selector.
        when (ladoDelEquipoNuevo) {
            LadoDelPartido.LOCAL -> localId = equipo.id
            LadoDelPartido.VISITANTE -> visitanteId = equipo.id
            null -> Unit
        }
        avisoDelArmado = null
        ladoDelEquipoNuevo = null
        // References are dropped without deleting, because the file now belongs to the team.
        limpiarSesionDeLogo()
        revision++
        vista = VistaDelAsistente.Marco
    }

    /** Guarda la foto del equipo nuevo en el almacén de logos y borra la que había antes. */
    private fun elegirLogo(bytes: ByteArray): Boolean {
        // The old logo is deleted only after the new one is saved. If saving fails, the previous
        // logo stays and false is returned.
        val nombre = logos.guardar(bytes) ?: return false
        nombreLogoNuevo?.let(logos::borrar)
        nombreLogoNuevo = nombre
        // The drawing may be null if decoding fails; the logo still counts as chosen.
        dibujoLogoNuevo = dibujarLogo(nombre)
        return true
    }

    private fun quitarLogo() {
        nombreLogoNuevo?.let(logos::borrar)
        limpiarSesionDeLogo()
    }

    private fun limpiarSesionDeLogo() {
        nombreLogoNuevo = null
        dibujoLogoNuevo = null
    }

    /**
     * Any exception while reading or decoding gives null. BitmapFactory also returns null for
     * bytes it cannot decode.
     */
    private fun dibujarLogo(nombre: String): Bitmap? =
        runCatching { logos.leer(nombre)?.let { BitmapFactory.decodeByteArray(it, 0, it.size) } }.getOrNull()

    // ----- la calidad -------------------------------------------------------------------

    /**
     * Elige la calidad: se guarda enseguida y se propone así en el paso de los destinos.
     */
    private fun elegirCalidad(calidad: CalidadDeVideo) {
        // Choosing the same quality again writes nothing.
        if (calidad == calidadElegida) return
        calidadGuardada.guardar(calidad)
        calidadElegida = calidad
    }

    /**
     * Guarda la visibilidad y el destino de Facebook **al elegirlos**, no al apretar
     * "Ir al estudio".
     */
    private fun recordarOpcionesDeFacebook() {
        // Read, copy, write: the other remembered fields are kept as stored.
        val actuales = biblioteca.destinosRecordados()
        biblioteca.guardarDestinosRecordados(
            actuales.copy(
                destinoDeFacebook = destinoDeFacebook,
                visibilidadDeFacebook = visibilidadDeFacebook,
            ),
        )
    }

    /**
     * Guarda las activaciones de las salidas **al cambiarlas**, y no al apretar "Ir al
     * estudio".
     */
    private fun recordarLasSalidas() {
        val recordados = biblioteca.destinosRecordados()
        biblioteca.guardarDestinosRecordados(
            recordados.copy(
                grabarEnElTelefono = grabarActivado,
                plataformasApagadas = activacionDeLasSalidas.filterValues { !it }.keys,
                servidorApagado = !servidorActivado,
            ),
        )
    }

    // ----- pasos y salida al estudio ----------------------------------------------------

    private fun puedeContinuar(partido: ModeloDePartido): Boolean = when (paso) {
        // The destinations step needs at least one output: phone recording, the server with an
        // address that yields an endpoint, or an active platform. With recording off, no accounts
        // and an address that gives no endpoint, it cannot continue.
        PasoDelAsistente.DEPORTE -> true
        PasoDelAsistente.PARTIDO -> partido.puedeContinuar
        // «Ir al estudio» se queda quieto mientras se preparan las emisiones en las plataformas —un toque de más haría dos—.
        PasoDelAsistente.DESTINOS -> !preparandoLaTransmision &&
                !(servidorActivado && direccionInvalida(direccionDelServidor)) &&
                (grabarActivado ||
                    (servidorActivado && endpointDeLaDireccion(direccionDelServidor) != null) ||
                    plataformasActivas().isNotEmpty())
    }

    /**
     * No check of puedeContinuar is made here.
     */
    private fun continuar() {
        when (paso) {
            PasoDelAsistente.DEPORTE -> paso = PasoDelAsistente.PARTIDO
            PasoDelAsistente.PARTIDO -> paso = PasoDelAsistente.DESTINOS
            PasoDelAsistente.DESTINOS -> irAlEstudio()
        }
    }

    /**
     * Vuelve un paso. Primero se cierran las hojas que estén abiertas; desde el primer paso
     * —el del partido, si hay un solo deporte— se cierra el asistente. Desde la liga o el
     * equipo nuevo, se vuelve al marco.
     */
    private fun volver() {
        when (vista) {
            // Open sheets close first. From DESTINOS, back goes to PARTIDO.
            VistaDelAsistente.Marco -> when {
                ladoConLaHojaAbierta != null || hojaDeLigasAbierta -> cerrarHojas()
                paso == PasoDelAsistente.DEPORTE -> finish()
                // With a single sport, PARTIDO is the first step shown, so back closes the
                // activity instead of going to DEPORTE.
                paso == PasoDelAsistente.PARTIDO && hayUnSoloDeporte() -> finish()
                paso == PasoDelAsistente.PARTIDO -> paso = PasoDelAsistente.DEPORTE
                else -> paso = PasoDelAsistente.PARTIDO
            }
            VistaDelAsistente.LigaNueva -> vista = VistaDelAsistente.Marco
            VistaDelAsistente.EquipoNuevo -> salirDelEditor()
        }
    }

    private fun cerrarHojas() {
        ladoConLaHojaAbierta = null
        hojaDeLigasAbierta = false
    }

    private fun irAlEstudio() {
        val liga = ligaGuardada() ?: return
        val local = liga.equipos.firstOrNull { it.id == localId } ?: return
        val visitante = liga.equipos.firstOrNull { it.id == visitanteId } ?: return

        // El servidor que se escribió se guarda en la biblioteca antes de salir: la próxima
        // vez vuelve como destino guardado.
        val destinoDelServidor = if (servidorActivado) {
            // Only an address that parses is stored. If it does not parse, destinoDelServidor
            // stays null even with the server on. Below, this id becomes the only remembered id;
            // with no server the list is left empty, so next time conElServidorPrendido answers
            // true and servidorApagado alone decides. plataformasApagadas is kept as
            // recordarLasSalidas last wrote it.
            endpointDeLaDireccion(direccionDelServidor)?.let(::guardarElServidor)
        } else {
            null
        }

        // Los destinos elegidos quedan recordados, para la próxima vez.
        biblioteca.guardarDestinosRecordados(
            biblioteca.destinosRecordados().copy(
                ids = listOfNotNull(destinoDelServidor?.id),
                grabarEnElTelefono = grabarActivado,
                visibilidadDeYoutube = visibilidadElegida,
                destinoDeFacebook = destinoDeFacebook,
                visibilidadDeFacebook = visibilidadDeFacebook,
                servidorApagado = !servidorActivado,
            ),
        )

        // El partido armado queda guardado como preparado.
        biblioteca.guardarPartido(
            Partido(
                equipoLocalId = local.id,
                equipoVisitanteId = visitante.id,
                deporte = deporteElegido,
                ligaId = liga.id,
                estado = EstadoDelPartido.PREPARADO,
            ),
        )

        // Las cuentas de las salidas activas: las que emiten en este directo.
        val emitenEnElEnvivo = plataformasActivas()
            .mapNotNull { plataforma -> cuentasGuardadas[plataforma]?.let { plataforma to it } }
            .toMap()
        // When no active platform has a connected account, the studio starts right away, with no
        // network calls.
        if (emitenEnElEnvivo.isEmpty()) {
            return entrarAlEstudio(local, visitante, liga, destinoDelServidor)
        }

        // The publish token is only looked up when Facebook is among the active accounts;
        // otherwise the session stays null.
        val sesionDeFacebook = if (emitenEnElEnvivo.containsKey(Plataforma.FACEBOOK)) {
            AccesoFacebook.tokenConPermisoDePublicacion()?.let { SesionDePublicacionDeFacebook.ConToken(it) }
        } else {
            null
        }
        // Hay una emisión por Facebook sin permiso de publicar: se pide ahora.
        if (emitenEnElEnvivo.containsKey(Plataforma.FACEBOOK) && sesionDeFacebook == null) {
            // Returns here; the preparation carries on inside the permission callback.
            return pedirElPermisoDePublicacion(emitenEnElEnvivo, local, visitante, liga, destinoDelServidor)
        }

        emitirEnLasSalidas(emitenEnElEnvivo, sesionDeFacebook, local, visitante, liga, destinoDelServidor)
    }

    /** Le pide permiso de publicar a Facebook y, con la respuesta, prepara las emisiones. */
    private fun pedirElPermisoDePublicacion(
        emitenEnElEnvivo: Map<Plataforma, CuentaConectada>,
        local: Equipo,
        visitante: Equipo,
        liga: Liga,
        destinoDelServidor: DestinoDeBiblioteca?,
    ) {
        // El diálogo de Facebook tarda: se lo dice en la misma celda de la cuenta, en el paso de los destinos.
        preparandoLaTransmision = true
        // Set before the dialog opens, so «Ir al estudio» stays disabled while Facebook answers.
        avisar(Plataforma.FACEBOOK, getString(R.string.facebook_pidiendo_permiso))
        // Cancelling or an error still goes on to emitirEnLasSalidas, with SinToken. Facebook ends
        // as a failure with that reason, and the other accounts are prepared as usual.
        AccesoFacebook.pedirPermisoDePublicacion(this) { resultado ->
            // Sin permiso, la emisión de Facebook falla con su motivo y las demás siguen.
            val permiso = when (resultado) {
                is ResultadoDeFacebook.Conectado -> SesionDePublicacionDeFacebook.ConToken(resultado.token)
                ResultadoDeFacebook.Cancelado -> SesionDePublicacionDeFacebook.SinToken(
                    getString(R.string.facebook_sin_permiso),
                )
                // El error del SDK se muestra con el texto de la app.
                is ResultadoDeFacebook.Error -> SesionDePublicacionDeFacebook.SinToken(
                    getString(R.string.cuenta_error),
                )
            }
            emitirEnLasSalidas(emitenEnElEnvivo, permiso, local, visitante, liga, destinoDelServidor)
        }
    }

    /** La sesión de publicación, tal como queda antes de emitir. */
    internal sealed interface SesionDePublicacionDeFacebook {
        /**
         * SinToken carries the reason shown in Facebook's cell. A null session is passed only when
         * Facebook is not among the accounts that emit.
         */
        data class ConToken(val token: String) : SesionDePublicacionDeFacebook
        data class SinToken(val motivo: String) : SesionDePublicacionDeFacebook
    }

    /**
     * Prepara la emisión en cada plataforma. Las que quedan listas entran al estudio como
     * destinos; las que fallan avisan en su celda de cuenta qué les pasó.
     */
    private fun emitirEnLasSalidas(
        emitenEnElEnvivo: Map<Plataforma, CuentaConectada>,
        facebook: SesionDePublicacionDeFacebook?,
        local: Equipo,
        visitante: Equipo,
        liga: Liga,
        destinoDelServidor: DestinoDeBiblioteca?,
    ) {
        // Mientras llega el destino, el paso de los destinos no se mueve: un toque de más haría dos emisiones.
        preparandoLaTransmision = true
        // Texts, visibilities, the missing-permission text and the time are read here on the main
        // thread and captured. The IO work never reads Compose state or resources, and edits made
        // while preparing do not change what is sent.
        val tituloDelEnvivo = textoDeLaPublicacion(
            escrito = tituloEscrito,
            sugerido = tituloSugeridoDeLaPublicacion(
                local = local.nombre, visitante = visitante.nombre, liga = liga.nombre,
            ),
        )
        val partido = partidoDeLaPublicacion(local = local.nombre, visitante = visitante.nombre)
        val descripcionDelEnvivo = textoDeLaPublicacion(
            escrito = descripcionEscrita,
            sugerido = partido,
        )
        val visibilidadDeYoutube = visibilidadElegida
        val visibilidadDeFacebookElegida = visibilidadDeFacebook
        val destinoDeFacebookElegido = destinoDeFacebook
        val permisoFaltante = getString(R.string.facebook_sin_permiso)
        // One timestamp is shared by every platform prepared in this round.
        val ahoraMs = System.currentTimeMillis()
        // Each emitting account shows a preparing notice until its result replaces it.
        avisosDeLasCuentas = avisosDeLasCuentas + emitenEnElEnvivo.keys.associateWith { plataforma ->
            when (plataforma) {
                Plataforma.YOUTUBE -> getString(R.string.youtube_preparando)
                Plataforma.FACEBOOK -> getString(R.string.facebook_preparando)
            }
        }
        lifecycleScope.launch {
            // Each account is prepared in parallel on Dispatchers.IO. awaitAll returns only after
            // all have finished, with results in the order of emitenEnElEnvivo.values.
            val resultados = coroutineScope {
                emitenEnElEnvivo.values.map { cuenta ->
                    async(Dispatchers.IO) {
                        emitirEnLaPlataforma(
                            cuenta,
                            facebook,
                            permisoFaltante,
                            destinoDeFacebookElegido,
                            visibilidadDeYoutube,
                            visibilidadDeFacebookElegida,
                            tituloDelEnvivo,
                            descripcionDelEnvivo,
                            ahoraMs,
                        )
                    }
                }.awaitAll()
            }
            // lifecycleScope resumes on the main thread, so the Compose state below is written
            // from there.
            preparandoLaTransmision = false

            val preparadas = resultados.filterIsInstance<ResultadoDeLaSalida.Lista>()
            val rechazadas = resultados.filterIsInstance<ResultadoDeLaSalida.Fallo>()
            // Las cuentas listas pierden su aviso; las que fallaron muestran por qué.
            avisosDeLasCuentas = avisosDeLasCuentas - preparadas.map { it.plataforma }.toSet()
            rechazadas.forEach { avisar(it.plataforma, it.motivo) }

            val destinosDeLasCuentas = preparadas.map { it.destino }
            // If every account failed, nothing starts: the server and the phone recording do not
            // start either. The step stays where it is, with each failure shown in its cell. With
            // at least one ready account, only the ready ones go in.
            if (destinosDeLasCuentas.isEmpty()) return@launch
            entrarAlEstudio(local, visitante, liga, destinoDelServidor, destinosDeLasCuentas)
        }
    }

    /** Lo que quedó de preparar una emisión: el destino de la cuenta, o el aviso de por qué no salió. */
    internal sealed interface ResultadoDeLaSalida {
        data class Lista(val plataforma: Plataforma, val destino: Destino) : ResultadoDeLaSalida
        data class Fallo(val plataforma: Plataforma, val motivo: String) : ResultadoDeLaSalida
    }

    /** Prepara la emisión de UNA cuenta y traduce su despacho a un [ResultadoDeLaSalida]. */
    internal fun emitirEnLaPlataforma(
        cuenta: CuentaConectada,
        sesionDeFacebook: SesionDePublicacionDeFacebook?,
        sinPermiso: String,
        destinoFacebook: DestinoDeFacebook,
        visibilidadYoutube: VisibilidadDeYoutube,
        visibilidadFacebook: VisibilidadDeFacebook,
        titulo: String,
        descripcion: String,
        ahoraMs: Long,
    ): ResultadoDeLaSalida = when (cuenta.plataforma) {
        // A new transport is built for each call. YouTube's live link is built from the prepared
        // broadcast id. Facebook's link comes from its own response, which also keeps
        // idDeLaEmision.
        Plataforma.YOUTUBE -> when (
            val difusion = PublicacionYoutube(TransporteHttpUrl())
                .preparar(cuenta.accessToken, titulo, descripcion, visibilidadYoutube, ahoraMs)
        ) {
            is ResultadoDifusion.Lista -> ResultadoDeLaSalida.Lista(
                Plataforma.YOUTUBE,
                // El enlace del directo sale del id de la emisión preparada.
                Destino(
                    plataforma = Plataforma.YOUTUBE,
                    clave = difusion.clave,
                    enlace = EnlacePublicacion.de(Plataforma.YOUTUBE, difusion.id),
                ),
            )
            is ResultadoDifusion.Error -> ResultadoDeLaSalida.Fallo(Plataforma.YOUTUBE, difusion.motivo)
        }
        Plataforma.FACEBOOK -> when (sesionDeFacebook) {
            is SesionDePublicacionDeFacebook.ConToken -> when (
                val difusion = PublicacionFacebook(TransporteHttpUrl()).preparar(
                    token = sesionDeFacebook.token,
                    destino = destinoFacebook,
                    titulo = titulo,
                    descripcion = descripcion,
                    visibilidad = visibilidadFacebook,
                    ahoraMs = ahoraMs,
                )
            ) {
                is ResultadoDifusion.Lista -> ResultadoDeLaSalida.Lista(
                    Plataforma.FACEBOOK,
                    Destino(
                        plataforma = Plataforma.FACEBOOK,
                        clave = difusion.clave,
                        enlace = difusion.enlace,
                        idDeLaEmision = difusion.id,
                    ),
                )
                is ResultadoDifusion.Error -> ResultadoDeLaSalida.Fallo(Plataforma.FACEBOOK, difusion.motivo)
            }
            is SesionDePublicacionDeFacebook.SinToken -> ResultadoDeLaSalida.Fallo(Plataforma.FACEBOOK, sesionDeFacebook.motivo)
            null -> ResultadoDeLaSalida.Fallo(Plataforma.FACEBOOK, sinPermiso)
        }
    }

    /** Arranca el estudio con los destinos preparados y pasa a la pantalla principal. */
    private fun entrarAlEstudio(
        local: Equipo,
        visitante: Equipo,
        liga: Liga,
        destinoDelServidor: DestinoDeBiblioteca?,
        destinosDeLasCuentas: List<Destino> = emptyList(),
    ) {
        // Destinations go in this order: accounts, then the server, then the recording. A ready
        // YouTube account, a server and recording on give three destinations.
        arranque.arrancar(
            equipoLocal = local.nombre,
            equipoVisitante = visitante.nombre,
            estilo = liga.estiloMarcador,
            // Cada cuenta entra con su destino ya preparado; el servidor, si lo hay, se
            // suma; y «En este teléfono» graba solo si se dejó encendido.
            destinosElegidos = destinosDeLasCuentas +
                listOfNotNull(destinoDelServidor?.destino) +
                listOfNotNull(Destino.GRABAR.takeIf { grabarActivado }),
            ligaId = liga.id,
        )
        // This activity is not finished here.
        startActivity(Intent(this, MainActivity::class.java))
    }

    // ----- el servidor a mano -----------------------------------------------------------

    /**
     * Guarda el servidor que se escribió como un destino «a mano» de la biblioteca y lo
     * devuelve con su id. Si ya había uno «a mano», ese mismo se actualiza.
     */
    private fun guardarElServidor(endpoint: StreamEndpoint): DestinoDeBiblioteca {
        // The endpoint travels in aMano, with no platform and TipoDestino.A_MANO.
        val destinoAMano = Destino(plataforma = null, clave = "", tipo = TipoDestino.A_MANO, aMano = endpoint)
        // The entry is named after the host when the host is not blank, otherwise with the generic
        // label.
        val nombre = endpoint.host
            ?.takeIf { it.isNotBlank() }
            ?: getString(R.string.asistente_servidor_a_mano)
        val guardados = biblioteca.destinos()
        // At most one «a mano» entry is kept. The old one is reused with its id, so the id
        // remembered in destinosRecordados keeps matching across sessions.
        val viejo = guardados.firstOrNull { it.destino.esAMano }
        val guardado = viejo?.copy(nombre = nombre, destino = destinoAMano)
            ?: biblioteca.nuevoDestino(nombre, destinoAMano)
        // The entry is replaced by id and appended, so it moves to the end of the list.
        biblioteca.guardarDestinos(guardados.filterNot { it.id == guardado.id } + guardado)
        // Se vuelve a leer la biblioteca.
        revision++
        return guardado
    }

    /** El destino «a mano» de la biblioteca, si quien dirige lo guardó en alguna emisión. */
    private fun servidorDeLaBiblioteca(): DestinoDeBiblioteca? = biblioteca.destinos().firstOrNull { it.destino.esAMano }

    /**
     * Si el servidor arranca prendido: cuando hay servidor guardado y destinos recordados,
     * solo si está entre ellos; si no, sí.
     */
    private fun conElServidorPrendido(recordados: DestinosRecordados, servidor: DestinoDeBiblioteca?): Boolean =
        if (servidor != null && recordados.ids.isNotEmpty()) servidor.id in recordados.ids else true

    private fun ligaGuardada(id: String? = ligaId) = id?.let(biblioteca::liga)

    // ----- las conexiones a las plataformas ---------------------------------------------

    /** Vuelve a leer las cuentas guardadas y la conexión pendiente. */
    private fun refrescarLaCuenta() {
        cuentasGuardadas = almacenDeCuenta.leerTodas()
        pendienteDeCuenta = almacenDeCuenta.pendiente()
        completarLaCuentaSiFalta()
        // Si la página elegida ya no está entre las conectadas, la emisión vuelve al muro.
        val paginasConectadas = cuentasGuardadas[Plataforma.FACEBOOK]?.paginas.orEmpty()
        val elegida = destinoDeFacebook
        // A Page no longer among the connected ones sends the broadcast back to the profile, and
        // that choice is saved at once.
        if (elegida is DestinoDeFacebook.Pagina && paginasConectadas.none { it.id == elegida.id }) {
            destinoDeFacebook = DestinoDeFacebook.Perfil
            recordarOpcionesDeFacebook()
        }
    }

    /**
     * Pide, en segundo plano, las fotos que les faltan a las cuentas guardadas o a sus
     * páginas, y las suma a las cuentas que se muestran.
     */
    private fun completarLaCuentaSiFalta() {
        val aRehacer = cuentasGuardadas.values.filter { cuenta ->
            cuenta.foto == null || cuenta.paginas.any { it.foto == null }
        }
        // pidiendoLaFoto stops a second request while one is running. refrescarLaCuenta runs on
        // every resume and after each account change.
        if (aRehacer.isEmpty() || pidiendoLaFoto) return
        pidiendoLaFoto = true
        lifecycleScope.launch {
            val completas = withContext(Dispatchers.IO) { flujoDeCuenta.completarFotos(aRehacer) }
            pidiendoLaFoto = false
            // Se suman sobre las cuentas de ahora, no sobre las de antes de pedirlas.
            if (completas.isNotEmpty()) {
                // Results are merged into the map as it is now. Only the platforms returned are
                // replaced, each with its whole entry; other changes made meanwhile stay.
                cuentasGuardadas = cuentasGuardadas + completas.associateBy { it.plataforma }
            }
        }
    }

    private fun estadoDeLaCuenta(plataforma: Plataforma): EstadoDeCuenta {
        val conectada = cuentasGuardadas[plataforma]
        val pendiente = pendienteDeCuenta
        return when {
            // A connected account wins over a pending connection. A pending connection for another
            // platform leaves this one SinConectar.
            conectada != null -> EstadoDeCuenta.Conectada(conectada)
            pendiente != null && pendiente.plataforma == plataforma ->
                if (pendiente.fallo) EstadoDeCuenta.Error(pendiente.detalle)
                else EstadoDeCuenta.Conectando
            else -> EstadoDeCuenta.SinConectar
        }
    }

    /** Muestra el aviso en la celda de la cuenta. */
    private fun avisar(plataforma: Plataforma, motivo: String) {
        avisosDeLasCuentas = avisosDeLasCuentas + (plataforma to motivo)
    }

    /**
     * Arranca la conexión de la plataforma: por el navegador o por el SDK de Facebook,
     * según lo que indique el flujo de la cuenta.
     */
    private fun conectarLaCuenta(plataforma: Plataforma) {
        // El aviso del intento anterior queda detrás: si se cayó de nuevo, se va a contar de nuevo.
        avisosDeLasCuentas = emptyMap()
        // Clears the notices of every platform, not just this one.
        when (val inicio = flujoDeCuenta.iniciar(plataforma)) {
            InicioDeConexion.FaltaCredencial -> {
                // Sin credencial no se puede conectar: se avisa en la celda.
                avisar(
                    plataforma,
                    getString(
                        R.string.armado_falta,
                        getString(R.string.falta_conectar_cuenta),
                    ),
                )
                refrescarLaCuenta()
            }
            is InicioDeConexion.Abrir -> {
                // La celda muestra la conexión en curso mientras el navegador está abierto.
                refrescarLaCuenta()
                // Set before opening, so onResume cancels the half-done connection on return from
                // the browser. If opening fails it is reset here, because no return will come.
                navegadorAbierto = true
                if (!AperturaDelNavegador.abrir(this, inicio.url)) {
                    // El navegador no abrió: la conexión se cancela y se avisa en la celda.
                    navegadorAbierto = false
                    flujoDeCuenta.cancelar()
                    avisar(plataforma, getString(R.string.cuenta_error))
                    refrescarLaCuenta()
                }
            }
            InicioDeConexion.PorSdk -> {
                refrescarLaCuenta()
                AccesoFacebook.iniciarSesion(this) { resultado -> alTerminarFacebook(plataforma, resultado) }
            }
        }
    }

    /**
     * Lleva el resultado del inicio de sesión en Facebook a la celda de la cuenta.
     */
    private fun alTerminarFacebook(
        plataforma: Plataforma,
        resultado: ResultadoDeFacebook,
    ) {
        when (resultado) {
            is ResultadoDeFacebook.Conectado ->
                guardarLaCuentaDeFacebook(plataforma, resultado.token)
            // Cancelar es una decisión válida, no un error para mostrar.
            ResultadoDeFacebook.Cancelado -> refrescarLaCuenta()
            // El error del SDK se muestra con el texto de la app.
            is ResultadoDeFacebook.Error -> {
                avisar(
                    plataforma,
                    getString(R.string.cuenta_error),
                )
                refrescarLaCuenta()
            }
        }
    }

    /** Guarda la cuenta de Facebook con el token recién recibido, en un hilo de fondo, y recarga las cuentas. */
    private fun guardarLaCuentaDeFacebook(plataforma: Plataforma, token: String) {
        val nombrePorDefecto = getString(R.string.destination_facebook)
        lifecycleScope.launch {
            withContext(Dispatchers.IO) { flujoDeCuenta.conectarConToken(plataforma, token, nombrePorDefecto) }
            refrescarLaCuenta()
        }
    }

    private fun desconectarLaCuenta(plataforma: Plataforma) {
        flujoDeCuenta.desconectar(plataforma)
        // La próxima conexión parte limpia: que un aviso viejo no asome con una cuenta sana.
        avisosDeLasCuentas = emptyMap()
        // Se olvida si estaba apagada: al volver a conectar la cuenta, la salida arranca prendida.
        activacionDeLasSalidas = activacionDeLasSalidas - plataforma
        // The entry is removed rather than set to true, so salidaActiva's default decides: the
        // output comes back on once the account is connected again.
        recordarLasSalidas()
        refrescarLaCuenta()
    }

    /** Prende la salida de la plataforma, si hay una cuenta conectada con quién emitir. */
    private fun activarLaSalida(plataforma: Plataforma) {
        // Without a connected account there is nothing to switch on, so the call is ignored.
        if (cuentasGuardadas[plataforma] == null) return
        activacionDeLasSalidas = activacionDeLasSalidas + (plataforma to true)
        recordarLasSalidas()
    }

    /** Una salida anda si hay cuenta y quien dirige no la apagó. */
    private fun salidaActiva(plataforma: Plataforma): Boolean =
        cuentasGuardadas[plataforma] != null && (activacionDeLasSalidas[plataforma] ?: true)

    /** Las plataformas con la salida activa, en el orden de las plataformas. */
    private fun plataformasActivas(): List<Plataforma> = Plataforma.entries.filter(::salidaActiva)

    companion object {
        // In the companion so that paso's initializer can call it while the activity is still
        // being constructed.
        private fun hayUnSoloDeporte(): Boolean = Deporte.entries.size == 1

        /** Con un solo deporte, el asistente arranca directamente en el partido. */
        private fun pasoDeArranque(): PasoDelAsistente =
            if (hayUnSoloDeporte()) PasoDelAsistente.PARTIDO else PasoDelAsistente.DEPORTE
    }
}
