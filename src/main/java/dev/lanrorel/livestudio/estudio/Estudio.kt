/*
 * Runs a live sports studio on Android around one LivePublisher, which handles the camera, the
 * outputs, the recording and the replay buffer, and an overlay layer drawn over the camera
 * preview. User actions such as goals, clock changes, scene changes and layer edits replace the
 * immutable MatchState, log an event and save to SharedPreferences. They then repaint through
 * renderNow and publicarEstado, which end in sellarEstado writing one EstadoEstudio snapshot to
 * the exposed StateFlow. Starting and stopping the engine run as coroutines on a main-thread
 * scope, and a mutex lets only one run at a time. The replay sheet opens as a loading placeholder
 * and fills from the buffer on an IO dispatcher. Sending a clip moves aireActual from Preparando
 * to EnRepeticion and back to EnVivo; many internal methods take their inputs as default
 * parameters so their decisions can be driven with explicit values.
 */
package dev.lanrorel.livestudio.estudio

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.ParcelFileDescriptor
import android.os.SystemClock
import android.provider.MediaStore
import android.util.Log
import android.view.SurfaceHolder
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.compose.ui.unit.Density
import androidx.core.content.ContextCompat
import com.pedro.library.view.OpenGlView
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.Destino
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.EnlacePublicacion
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.Grabacion
import dev.lanrorel.livestudio.core.Lado
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.MatchState
import dev.lanrorel.livestudio.core.MatchStateCodec
import dev.lanrorel.livestudio.core.NombresEquipo
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.OverlayItem
import dev.lanrorel.livestudio.core.OverlayAnchor
import dev.lanrorel.livestudio.core.OverlayPresetCodec
import dev.lanrorel.livestudio.core.OverlayTemplate
import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.core.PlanEstudio
import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.ProblemaDeLaDireccion
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.core.auth.TerminarPublicacion
import dev.lanrorel.livestudio.core.auth.TransporteHttpUrl
import dev.lanrorel.livestudio.data.EventoDelPartido
import dev.lanrorel.livestudio.data.RegistroDeEventos
import dev.lanrorel.livestudio.streaming.FalloDeEmision
import dev.lanrorel.livestudio.streaming.LivePublisher
import dev.lanrorel.livestudio.streaming.SalidaEmision
import dev.lanrorel.livestudio.streaming.SaludDeLaEmision
import dev.lanrorel.livestudio.streaming.StreamText
import dev.lanrorel.livestudio.streaming.StreamingService
import dev.lanrorel.livestudio.ui.AvisosDeLaCapa
import dev.lanrorel.livestudio.ui.BadgeDeLaRepeticion
import dev.lanrorel.livestudio.ui.CalidadGuardada
import dev.lanrorel.livestudio.ui.CapaGuardada
import dev.lanrorel.livestudio.ui.DatosMarcador
import dev.lanrorel.livestudio.ui.Destinos
import dev.lanrorel.livestudio.ui.EscenaAlAire
import dev.lanrorel.livestudio.ui.EscenaGuardada
import dev.lanrorel.livestudio.ui.LienzoDelCarrusel
import dev.lanrorel.livestudio.ui.MarcadorCompose
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.MicrofonoGuardado
import dev.lanrorel.livestudio.ui.OrientacionGuardada
import dev.lanrorel.livestudio.ui.OverlayCompositor
import dev.lanrorel.livestudio.ui.OverlayViewBinder
import dev.lanrorel.livestudio.ui.TransicionesAlAire
import dev.lanrorel.livestudio.ui.cuenta.AlmacenDeCuentaAndroid
import dev.lanrorel.livestudio.ui.estudio.EstadoDeLaRepeticion
import dev.lanrorel.livestudio.ui.estudio.Fragmento
import dev.lanrorel.livestudio.ui.estudio.ReglasDeRepeticion
import dev.lanrorel.livestudio.ui.estudio.TramoDeLaPrevia
import dev.lanrorel.livestudio.ui.ligaDelPartidoAlAire
import dev.lanrorel.livestudio.ui.plantillasDePlaca
import java.time.LocalDate
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * El estudio en vivo: conduce la cámara, la emisión, la grabación, la capa
 * sobre el video y la hoja de la repetición, y publica su estado.
 */
class Estudio(private val contexto: Context) {
    /**
     * Preferences, string resources and the content resolver are all reached through the
     * application context, not through the context passed in.
     */
    private val app = contexto.applicationContext
    /**
     * Every value this class saves (layer, match, scene, microphone, quality, destinations) lives
     * in this one preferences file, named by a string resource.
     */
    private val prefs by lazy { app.getSharedPreferences(app.getString(R.string.prefs_name), Context.MODE_PRIVATE) }
    /**
     * These stores are lazy, but several are touched while constructing: the microphone store by a
     * field initializer, and prefs and the scene store in init.
     */
    private val destinos by lazy { Destinos(prefs, app) }
    private val almacenDeCuenta by lazy { AlmacenDeCuentaAndroid(prefs, app) }
    private val escenaGuardada by lazy { EscenaGuardada(prefs, app) }
    private val orientacionGuardada by lazy { OrientacionGuardada(prefs, app) }
    private val microfonoGuardado by lazy { MicrofonoGuardado(prefs, app) }
    private val calidadGuardada by lazy { CalidadGuardada(prefs, app) }
    /**
     * Carousel media live under the app's private files directory; the canvas below draws carousel
     * frames from them.
     */
    private val mediosDelCarrusel by lazy { MediosDelCarrusel.enLaApp(app.filesDir) }
    private val lienzoDelCarrusel by lazy { LienzoDelCarrusel(mediosDelCarrusel) }

    /**
     * The layer elements for the current scene, league and frame shape. It is replaced as a whole
     * by cargarLaCapa, cambiarEscena and cambiarLaCapa, and both the carousel and the scoreboard
     * are looked up in it.
     */
    private var capa: List<ElementoDeLaCapa> = emptyList()

    // Se da de baja al soltar el estudio.
    private val bajaDelAvisoDeLaCapa = AvisosDeLaCapa.suscribir { liga, escena -> alAvisarLaCapa(liga, escena) }

    /**
     * Builds and updates the overlay views: the compositor's items, the scene plate, and the
     * preview views for the carousel and scoreboard.
     */
    private val binder = OverlayViewBinder(app)

    /** La capa del canvas: textos, gráficos y marcador que se pintan sobre el video. */
    private val compositor = OverlayCompositor(binder)
    /**
     * Every camera, output, recording, replay-buffer and frame-layer call in this class goes
     * through this object.
     */
    internal val publisher = LivePublisher(app)
    /**
     * With a SupervisorJob, one failing child does not cancel its siblings; Main.immediate keeps
     * every job on the main thread. soltar cancels the scope, and after that nothing launched here
     * runs.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    /** Un solo arranque o parada del motor a la vez. */
    private val candadoDelMotor = Mutex()
    /**
     * Main-looper handler that drives the one-second tick and the animation frames.
     */
    private val ticker = Handler(Looper.getMainLooper())

    /**
     * Replaced by a new value on each change. While hayPartido is false, variables() is empty and
     * persistir removes the saved match instead of writing it.
     */
    private var partido = MatchState()
    private var hayPartido = false
    private var escenaActual = Escena.EN_VIVO

    /** La placa que se está pintando ahora mismo, y su escena. */
    private var placaView: View? = null
    /**
     * What publicarLaEscena last sent to the output. cuadroQueSale redraws the outgoing frame from
     * these, and an escenaPublicada that differs from escenaActual makes refreshEscena slide.
     */
    private var placaPublicada: Placa? = null
    private var dibujoPublicado = EscenaAlAire()
    private var escenaPublicada: Escena? = null
    /**
     * Holds the slide in progress (enCurso); cortar drops it.
     */
    internal val transiciones = TransicionesAlAire()
    /**
     * The coroutine that plays the slide; while it is active, refreshEscena does not overwrite the
     * plate.
     */
    private var trabajoDelDeslizamiento: Job? = null
    /**
     * A frame shape waiting until nothing is on air. alCambiarOrientacion and rehacerTrasElGiro
     * set it, aplicarLaFormaDiferida consumes it and soltar clears it.
     */
    private var formaDiferida: Orientacion? = null
    /**
     * Event log of the match; init rebuilds it from the restored match so that it starts from that
     * state.
     */
    private var registro = RegistroDeEventos(MatchState())

    /**
     * The camera view and the overlay container. Both can be swapped by adjuntarCamara and
     * attachOverlay, and every preview-side view is checked against the current container before
     * reuse.
     */
    private var preview: OpenGlView? = null
    private var container: FrameLayout? = null
    private var callbackDeSuperficie: SurfaceHolder.Callback? = null
    /**
     * Set by surfaceDestroyed and read once by alVolverLaSuperficie, so that only a surface that
     * really died triggers recovery.
     */
    private var superficieDestruida = false
    /**
     * Called with the new shape whenever a deferred shape is finally applied.
     */
    var alCambiarLaFormaDelCuadro: ((Orientacion) -> Unit)? = null

    /**
     * A non-null URI means a gallery entry exists. It must end up published or deleted, by
     * detenerGrabacion or soltar.
     */
    private var grabacionUri: Uri? = null
    private var grabacionFd: ParcelFileDescriptor? = null
    private var grabacionNombre: String? = null
    /**
     * Success text for the last recording. It is shown in the snapshot only when there is no
     * publish error.
     */
    private var confirmacion: String? = null

    /**
     * Read from storage at construction; preparar applies it to the publisher and keeps what the
     * publisher reports back.
     */
    private var microSilenciado = microfonoGuardado.leer()
    /**
     * Overwritten from the publisher on every sellarEstado, so it always reflects the device zoom.
     */
    private var zoom = ZoomDelEquipo()

    /**
     * Preview segments of the open sheet, cached under the fragment and frontier they were
     * computed for; publicarLaRepeticion recomputes them only when that key changes.
     */
    private var tramosDeLaPrevia: List<TramoDeLaPrevia> = emptyList()
    private var claveDeLosTramos: ClaveDeLosTramos? = null
    /**
     * Replay badge bitmaps cached by output size and density, so that showing the badge again does
     * not redraw it.
     */
    private val badgeEnCache = CuadroEnCache<Bitmap>()
    /**
     * Reusable bitmaps for animation frames: the first lambda creates an ARGB_8888 bitmap of a
     * given size, and the second reports a bitmap's size.
     */
    private val cuadrosDeLaAnimacion =
        ParDeCuadros<Bitmap>(
            { ancho, alto -> Bitmap.createBitmap(ancho, alto, Bitmap.Config.ARGB_8888) },
            { it.width to it.height },
        )

    /**
     * What the output carries: EnVivo, Preparando while a clip is being handed to the publisher,
     * or EnRepeticion while it plays. conClip gates the plate, orientation changes and preview
     * recovery.
     */
    internal var aireActual: Aire = Aire.EnVivo
    /**
     * The open replay sheet; null means closed, and cargando marks the placeholder shown while the
     * buffer is read.
     */
    internal var repeticion: EstadoDeLaRepeticion? = null
    /**
     * True while this class holds a retain on the publisher's buffer, so that each retenerElBuffer
     * is matched by one soltarElBuffer.
     */
    internal var laHojaRetiene = false
    /**
     * The buffer frontier the open sheet is anchored to; ranges, segments and new-material counts
     * are measured from it.
     */
    private var fronteraDeLaHoja: Long? = null
    private var cargaDeLaHoja: Job? = null
    private var relojDelMaterialNuevo: Job? = null
    private var anuncioDeLaRepeticion: Job? = null
    /**
     * The last clip actually trimmed and sent, exposed in the snapshot.
     */
    private var ultimaRepeticionEmitida: Fragmento? = null

    /**
     * The carousel frame loop; encenderElCarrusel always cancels it before deciding again.
     */
    private var relojDelCarrusel: Job? = null
    private var carruselEnLaPrevia: View? = null
    private var marcadorEnLaPrevia: View? = null
    /**
     * Signature of the last drawn scoreboard; cleared in attachOverlay so that a new container
     * gets a fresh draw.
     */
    private var firmaDelMarcadorAlAire: String? = null
    private var ultimoMarcadorAvisado: String? = null

    /**
     * Last texts and image tag sent to the stream, kept so that identical pushes are skipped.
     */
    private var lastPushedTexts: List<StreamText> = emptyList()
    private var lastPushedImage: String? = null
    /**
     * Error shown to the user. It is cleared by a confirmed connection, a successful camera open
     * or a stop.
     */
    private var lastPublishError: String? = null
    private var enPrimerPlano = false
    /**
     * Last state the notification showed, so that the foreground service is only restarted on
     * change.
     */
    private var ultimaNotificacion: EstadoDelAire? = null

    /**
     * Every public change ends in a new snapshot here; collectors only see the read-only view
     * below.
     */
    private val estadoInterno = MutableStateFlow(EstadoEstudio())

    val estado: StateFlow<EstadoEstudio> = estadoInterno.asStateFlow()

    init {
        // The scene is read first because publicarEstado at the end of init draws the scoreboard
        // and plate for it.
        escenaActual = escenaGuardada.leer()
        // Solo vuelven las capas que se pueden pintar; el marcador tiene su propio camino.
        val guardado = prefs.getString(app.getString(R.string.state_key), null)
        // Saved overlay items are decoded; if nothing was saved or decoding gives null, the
        // compositor is restored with an empty list.
        compositor.restore(
            guardado?.let { OverlayPresetCodec.decode(it) }
                .orEmpty()
                .filter { vigente(it) && it.tag != TAG_MARCADOR },
        )
        // A saved match is restored against the current time, and only then does hayPartido become
        // true.
        prefs.getString(app.getString(R.string.partido_key), null)
            ?.let { MatchStateCodec.decode(it) }
            ?.let { guardado -> partido = guardado.restaurar(System.currentTimeMillis()); hayPartido = true }
        registro = RegistroDeEventos(partido)
        // Publisher callbacks are wired before the first publish: a failing output sets the error,
        // a connected output clears it, and the camera's return ends a replay.
        publisher.setAlFallarUnaSalida { nombre, falla, motivo -> alFallarLaConexion(nombre, falla, motivo) }
        publisher.setAlConectarUnaSalida { alConfirmarLaConexion() }
        publisher.setAlVolverLaCamara { alVolverLaCamara() }
        // Publishes an initial snapshot, so the flow never holds only the empty default.
        publicarEstado()
    }

    /**
     * When the guard fails, tick returns without posting itself again. The loop then stays dead
     * until alPrimerPlano posts it again. Otherwise each second it rerenders texts, scoreboard and
     * scene, then seals the state so the clock advances.
     */
    private val tick = object : Runnable {
        override fun run() {
            // El reloj sigue mientras la app se vea, grabe o emita.
            if (!enPrimerPlano && !publisher.isStreaming && !publisher.isRecording) return
            renderNow()
            sellarEstado()
            ticker.postDelayed(this, 1000L)
        }
    }

    /**
     * Posts itself again every 100 ms with no condition; only alFondo and soltar remove it.
     * pushAnimationFrame itself does nothing while not sending.
     */
    private val frames = object : Runnable {
        override fun run() {
            pushAnimationFrame()
            ticker.postDelayed(this, ANIMATION_FRAME_MS)
        }
    }

    /**
     * The saved layer is keyed by scene, league and current frame shape, so changing any of them
     * reads a different layer.
     */
    private fun capaGuardada() = CapaGuardada(prefs, app, escenaActual, ligaDeLaCapa(), orientacionDelCuadro())

    /**
     * The league of the match on air; null when none is set.
     */
    private fun ligaDeLaCapa(): String? = ligaDelPartidoAlAire(app).liga?.id

    /**
     * Goal marks come from the open sheet, so they are empty while it is closed.
     */
    private val golesEnElBufferMs: List<Long> get() = repeticion?.golesMs.orEmpty()

    private fun alFallarLaConexion(
        nombre: String,
        fallo: FalloDeEmision,
        motivo: String?,
    ) {
        lastPublishError =
            when (fallo) {
                // A finished publication keeps whatever error was already shown instead of
                // replacing it.
                FalloDeEmision.PUBLICACION_TERMINADA -> lastPublishError
                // A rejection with a reason shows the shortened reason next to the output name;
                // without one it uses the shorter message.
                FalloDeEmision.CONEXION_RECHAZADA ->
                    motivo?.let { corto(it) }
                        ?.let { app.getString(R.string.emision_conexion_rechazada_con_motivo, nombre, it) }
                        ?: app.getString(R.string.emision_conexion_rechazada, nombre)
                FalloDeEmision.EMISION_CAIDA -> app.getString(R.string.emision_caida, nombre)
            }
        // Every failure republishes so the message reaches the snapshot immediately.
        publicarEstado()
    }

    private fun alConfirmarLaConexion() {
        // One connected output clears the shown error, even if another output failed earlier.
        lastPublishError = null
        publicarEstado()
    }

    /**
     * With MOTIVO_CORTO at 48, a 60-character reason becomes its first 47 characters plus an
     * ellipsis, 48 in all; a reason of 48 or fewer is kept whole.
     */
    private fun corto(motivo: String): String =
        if (motivo.length <= MOTIVO_CORTO) motivo else motivo.take(MOTIVO_CORTO - 1) + "\u2026"

    /** El motivo de una dirección rota, en palabras. */
    private fun motivoEnPalabras(problema: ProblemaDeLaDireccion?): String =
        when (problema) {
            // No problem gives an empty reason.
            null -> ""
            ProblemaDeLaDireccion.SIN_SERVIDOR -> app.getString(R.string.emision_motivo_sin_servidor)
            ProblemaDeLaDireccion.PUERTO -> app.getString(R.string.emision_motivo_puerto)
            ProblemaDeLaDireccion.CON_ESPACIOS -> app.getString(R.string.emision_motivo_con_espacios)
            ProblemaDeLaDireccion.SIN_CAMINO -> app.getString(R.string.emision_motivo_sin_camino)
        }

    /** El primer destino marcado con la dirección rota: su nombre y el motivo. */
    fun direccionRota(): Pair<String, String>? =
        destinos.marcados().firstNotNullOfOrNull { destino ->
            destino.endpoint()?.problema?.let { problema -> nombreDeDestino(destino) to motivoEnPalabras(problema) }
        }

    fun attachOverlay(container: FrameLayout) {
        // Clearing the signature forces publicarElMarcador to draw again into the new container
        // instead of skipping an unchanged signature.
        this.container = container
        compositor.attach(container)
        firmaDelMarcadorAlAire = null
    }

    /**
     * Le pasa la vista de la cámara y escucha su superficie, soltando la
     * escucha de la vista anterior.
     */
    fun adjuntarCamara(preview: OpenGlView) {
        // The old listener is removed from the old view before swapping, so the previous surface
        // can no longer trigger recovery.
        callbackDeSuperficie?.let { viejo -> this.preview?.holder?.removeCallback(viejo) }
        this.preview = preview
        val callback =
            object : SurfaceHolder.Callback {
                override fun surfaceCreated(holder: SurfaceHolder) = alVolverLaSuperficie()

                override fun surfaceChanged(
                    holder: SurfaceHolder,
                    formato: Int,
                    ancho: Int,
                    alto: Int,
                ) {
                    // Each size change is passed to the publisher; it is logged only when the
                    // publisher reports the preview was re-measured.
                    if (publisher.reMedirLaPrevia(ancho, alto)) {
                        Log.i(TAG_PREVIA, "superficie: previa re-medida a ${ancho}x$alto")
                    }
                }

                override fun surfaceDestroyed(holder: SurfaceHolder) {
                    // Only a flag: recovery waits for surfaceCreated, which goes through
                    // alVolverLaSuperficie.
                    superficieDestruida = true
                }
            }
        callbackDeSuperficie = callback
        preview.holder.addCallback(callback)
    }

    /** Android recreó la superficie. */
    private fun alVolverLaSuperficie() {
        // The flag is read and cleared before deciding, so a surfaceCreated that did not follow a
        // destroy leads to NADA.
        val veniaDestruida = superficieDestruida
        superficieDestruida = false
        decidirPorLaSuperficie(veniaDestruida)
    }

    /**
     * The saved shape preference, which can differ from orientacionDelCuadro, the shape the camera
     * is using now.
     */
    fun orientacion(): Orientacion = orientacionGuardada.leer()

    /** La forma del cuadro que usa la cámara ahora. */
    fun orientacionDelCuadro(): Orientacion = publisher.orientacion

    fun calidad(): CalidadDeVideo = calidadGuardada.leer()

    fun reportarFalloDePermiso(mensaje: String) {
        // The message replaces any earlier error until something clears it.
        lastPublishError = mensaje
        publicarEstado()
    }

    /** Fija la forma y la calidad del próximo arranque, sin tocar una cámara en curso. */
    fun fijarOrientacion(orientacion: Orientacion) {
        // The saved quality is applied again with every shape change.
        publisher.orientacion = orientacion
        publisher.setCalidad(calidadGuardada.leer())
    }

    /**
     * Decide qué hacer con un cambio de forma del cuadro: al aire no se toca,
     * con una repetición al aire se difiere y, si no, se aplica y se rehace la
     * cámara cuando hay previa.
     */
    internal fun alCambiarOrientacion(
        forma: Orientacion,
        actual: Orientacion = publisher.orientacion,
        alAire: Boolean = publisher.isSending,
        hayRepeticionAlAire: Boolean = aireActual.conClip,
        hayPrevia: Boolean = publisher.hasPreview,
        rehacer: () -> Boolean = { reabrirCamara() },
    ): DecisionDeLaForma =
        when {
            // Being on air wins over everything: even a request for the current shape returns NADA
            // and leaves any pending shape in place.
            alAire -> DecisionDeLaForma.NADA
            // Asking for the shape already in use cancels a pending shape.
            forma == actual -> {
                formaDiferida = null
                DecisionDeLaForma.APLICAR_SIN_PREPARAR
            }
            // With a clip on air the shape is only stored; aplicarLaFormaDiferida applies it once
            // the output is back to live.
            hayRepeticionAlAire -> {
                formaDiferida = forma
                DecisionDeLaForma.DIFERIR
            }
            else -> {
                // The layer is reloaded after setting the shape because capaGuardada keys the
                // layer by the camera's new orientation.
                fijarOrientacion(forma)
                recargarLaCapaDelCuadro()
                if (hayPrevia) {
                    // The camera is rebuilt only when a preview exists; without one, the shape
                    // just waits for the next open.
                    rehacer()
                    DecisionDeLaForma.REHACER_AHORA
                } else {
                    DecisionDeLaForma.APLICAR_SIN_PREPARAR
                }
            }
        }

    /** Aplica la forma que quedó diferida, si hay una y ya no se está al aire. */
    internal fun aplicarLaFormaDiferida(
        alAire: Boolean = publisher.isSending,
        hayPrevia: Boolean = publisher.hasPreview,
        rehacer: () -> Boolean = { reabrirCamara() },
    ): Orientacion? {
        // A pending shape is consumed only off air. On air it stays for a later call from
        // detenerTodo, alVolverAlVivo, alVolverLaCamara or alAvanzarElAire.
        val forma = formaDiferida ?: return null
        if (alAire) return null
        formaDiferida = null
        fijarOrientacion(forma)
        recargarLaCapaDelCuadro()
        if (hayPrevia) rehacer()
        // Listeners learn the new shape only after the layer was reloaded and the camera rebuilt.
        alCambiarLaFormaDelCuadro?.invoke(forma)
        return forma
    }

    fun tienePreview() = publisher.hasPreview

    fun estaSaliendo() = publisher.isSending

    fun hayHojaDeRepeticion() = repeticion != null

    fun cerrarLaHojaDeRepeticion() {
        alCerrarLaRepeticion()
    }

    fun preparar() {
        // The stored mute is applied first, and the value the publisher reports becomes the
        // current state.
        microSilenciado = publisher.silenciarMicro(microSilenciado)
        cargarLaCapa()
        abrirCamara()
    }

    /**
     * Enciende la previa. Si la superficie todavía no existe, reintenta un
     * tiempo antes de prepararse igual.
     */
    private fun abrirCamara(intento: Int = 0): Boolean {
        // Without a view or without camera permission nothing is retried here; the permission path
        // waits for an outside callback.
        val vista = preview ?: return false
        if (!hayPermisoDeCamara()) {
            Log.i(TAG_PREVIA, "abrir camara: sin permiso todavia, se espera al callback")
            return false
        }
        // Waits for a valid surface for up to 20 tries, 100 ms apart (about 2 seconds), then
        // continues anyway with whatever surface exists.
        if (!superficieLista(vista) && intento < PREVIEW_ATTEMPTS) {
            vista.postDelayed({ abrirCamara(intento + 1) }, PREVIEW_RETRY_MS)
            return false
        }
        try {
            // With a camera already open, it goes back to the view through the recovery decision
            // instead of preparing again.
            if (publisher.hasPreview) {
                volverALaVista()
            } else {
                publisher.prepare(vista)
            }
            // A successful open or return clears any earlier error.
            lastPublishError = null
        } catch (err: Throwable) {
            // Sin mensaje, el nombre del error es lo que sirve.
            lastPublishError = err.message ?: err.javaClass.simpleName
        }
        publicarEstado()
        // The result is whether the publisher now has a preview, whichever path was taken.
        return publisher.hasPreview
    }

    /** Qué hacer con la previa al volver a primer plano. */
    internal fun alVolver(
        alAire: Boolean = publisher.isSending,
        porLaVista: Boolean = publisher.rendersThroughTheView,
        hiloVivo: Boolean = publisher.previaViva,
        hayRepeticion: Boolean = aireActual.conClip,
    ): DecisionAlVolver = when {
        // On air or with a replay, the camera is left alone: NADA if it already renders through
        // the view, otherwise VOLVER_A_COMPONER. For example, on air without rendering through the
        // view gives VOLVER_A_COMPONER.
        alAire || hayRepeticion -> if (porLaVista) {
            DecisionAlVolver.NADA
        } else {
            DecisionAlVolver.VOLVER_A_COMPONER
        }
        // Off air, with no replay and a dead preview thread, the camera is reopened; with the
        // thread alive nothing is done.
        !alAire && !hayRepeticion && !hiloVivo -> DecisionAlVolver.REANUDAR
        else -> DecisionAlVolver.NADA
    }

    /** Vuelve a mostrar la previa, esperando a que la superficie esté lista. */
    internal fun volverALaVista(
        disparo: DisparoDeLaPrevia = DisparoDeLaPrevia.ON_START,
        intento: Int = 0,
    ) {
        // Retries like abrirCamara, 20 times at 100 ms, and after that decides even without a
        // valid surface.
        val vista = preview ?: return
        val superficie = superficieLista(vista)
        if (!superficie && intento < PREVIEW_ATTEMPTS) {
            vista.postDelayed({ volverALaVista(disparo, intento + 1) }, PREVIEW_RETRY_MS)
            return
        }
        val alAire = publisher.isSending
        val porLaVista = publisher.rendersThroughTheView
        val hiloVivo = publisher.previaViva
        val repeticion = aireActual.conClip
        // The inputs are read only after waiting for the surface, so the decision sees the
        // publisher's current state.
        val decision = decidirYEjecutar(alAire, porLaVista, hiloVivo, repeticion)
        Log.i(
            TAG_PREVIA,
            "volver: disparo=$disparo decision=$decision alAire=$alAire porLaVista=$porLaVista " +
                "hiloVivo=$hiloVivo repeticion=$repeticion superficie=$superficie " +
                "camaraAbierta=${publisher.hasPreview} intento=$intento",
        )
        publicarEstado()
    }

    /**
     * Splits deciding from acting: alVolver picks the case and the lambdas carry it out, so the
     * default lambdas reopen the camera or compose through the view.
     */
    internal fun decidirYEjecutar(
        alAire: Boolean = publisher.isSending,
        porLaVista: Boolean = publisher.rendersThroughTheView,
        hiloVivo: Boolean = publisher.previaViva,
        hayRepeticion: Boolean = aireActual.conClip,
        rehacerCamara: () -> Unit = { reabrirCamara() },
        componer: () -> Unit = { publisher.composeThroughTheView() },
    ): DecisionAlVolver {
        val decision = alVolver(alAire, porLaVista, hiloVivo, hayRepeticion)
        when (decision) {
            DecisionAlVolver.REANUDAR -> rehacerCamara()
            DecisionAlVolver.VOLVER_A_COMPONER -> componer()
            DecisionAlVolver.NADA -> Unit
        }
        return decision
    }

    /** Solo se recupera la previa si la superficie venía destruida, hay permiso y no se está al aire. */
    internal fun decidirPorLaSuperficie(
        veniaDestruida: Boolean = superficieDestruida,
        hayPermiso: Boolean = hayPermisoDeCamara(),
        alAire: Boolean = publisher.isSending,
        recuperar: () -> Unit = { volverALaVista(DisparoDeLaPrevia.SUPERFICIE) },
    ): DecisionDeSuperficie {
        // Checks run in order: a surface that was not destroyed, being on air, or missing
        // permission each give NADA; only the remaining case recovers.
        val decision =
            when {
                !veniaDestruida -> DecisionDeSuperficie.NADA
                alAire -> DecisionDeSuperficie.NADA
                !hayPermiso -> DecisionDeSuperficie.NADA
                else -> DecisionDeSuperficie.RECUPERAR
            }
        // Every input is logged with the decision, including the NADA cases.
        Log.i(TAG_PREVIA, "superficie: recreada=$veniaDestruida permiso=$hayPermiso alAire=$alAire decision=$decision")
        if (decision == DecisionDeSuperficie.RECUPERAR) recuperar()
        return decision
    }

    /**
     * Checked at each use, since permission can be granted or revoked while the app runs.
     */
    private fun hayPermisoDeCamara() =
        ContextCompat.checkSelfPermission(app, Manifest.permission.CAMERA) ==
            PackageManager.PERMISSION_GRANTED

    fun dejarLaVista() {
        // The publisher keeps composing without drawing into the view; the snapshot is refreshed
        // after.
        publisher.composeWithoutTheView()
        publicarEstado()
    }

    /** Suelta la cámara y la vuelve a abrir. Devuelve si quedó con previa. */
    fun reabrirCamara(): Boolean {
        // abrirCamara may return false while it is still retrying for the surface, so false here
        // does not mean the camera failed for good.
        publisher.releaseNow()
        return abrirCamara()
    }

    /**
     * Rehace la cámara tras girar. Al aire o con una repetición al aire la
     * forma actual queda diferida.
     */
    internal fun rehacerTrasElGiro(
        alAire: Boolean = publisher.isSending,
        hayRepeticionAlAire: Boolean = aireActual.conClip,
        rehacer: () -> Boolean = { reabrirCamara() },
    ): Boolean =
        if (alAire || hayRepeticionAlAire) {
            // The shape the camera already has is stored as pending, so aplicarLaFormaDiferida
            // rebuilds the camera once nothing is on air.
            formaDiferida = publisher.orientacion
            false
        } else {
            rehacer()
        }

    private fun superficieLista(vista: OpenGlView): Boolean {
        // A holder without a surface, or with a released surface, counts as not ready.
        val viva = vista.holder?.surface
        return viva != null && viva.isValid
    }

    /** La app volvió a verse: arranca el reloj y las animaciones. */
    fun alPrimerPlano() {
        // Removing before posting keeps repeated calls from running two loops at once.
        enPrimerPlano = true
        ticker.removeCallbacks(tick)
        ticker.post(tick)
        ticker.removeCallbacks(frames)
        ticker.post(frames)
        // Seals right away so the snapshot does not wait for the first tick.
        sellarEstado()
    }

    /** La app se fue: el reloj sigue solo si se está emitiendo o grabando. */
    fun alFondo() {
        // The tick stays only while streaming or recording, which keeps the clock and notification
        // alive; animation frames always stop.
        enPrimerPlano = false
        if (!publisher.isStreaming && !publisher.isRecording) ticker.removeCallbacks(tick)
        ticker.removeCallbacks(frames)
    }

    /** Arranca la salida a los destinos marcados. */
    fun publicar() {
        // A second start while already sending only republishes the state.
        if (estaSaliendo()) {
            publicarEstado()
            return
        }
        // The mutex queues this behind any detener still running, so start and stop never overlap.
        scope.launch { candadoDelMotor.withLock { publicarDeVerdad() } }
    }

    private suspend fun publicarDeVerdad() {
        // A new start clears the last recording confirmation.
        confirmacion = null
        val marcados = destinos.marcados()
        // The plan decides from the marked destinations which go to the network and whether to
        // record.
        val plan = PlanEstudio.de(marcados)
        // Network destinations whose endpoint is null are dropped here without an error.
        val todas = plan.destinosDeRed.mapNotNull { destino ->
            destino.endpoint()?.let { endpoint ->
                SalidaEmision(nombreDeDestino(destino), endpoint, destino.enlace)
            }
        }
        // Addresses that cannot be published become errors; of the rest, the publisher splits out
        // publications that have already ended.
        val (publicables, rotas) = todas.partition { it.endpoint.esPublicable }
        val (aEmitir, terminadas) = publisher.separarTerminadas(publicables)
        // With nothing to do, the message says what is missing: a destination if none is marked,
        // otherwise a connected account.
        if (!plan.haceAlgo) {
            lastPublishError = app.getString(
                R.string.armado_falta,
                app.getString(
                    if (marcados.isEmpty()) R.string.falta_destino
                    else R.string.falta_conectar_cuenta,
                ),
            )
            publicarEstado()
            return
        }
        val vista = preview
        val errores = mutableListOf<String>()
        // Each broken address adds its own message with the output name and the reason in words.
        rotas.forEach { rota ->
            errores += app.getString(
                R.string.emision_direccion_invalida, rota.nombre, motivoEnPalabras(rota.endpoint.problema),
            )
        }
        // Starting the stream needs the preview view; without it, only an error is added, and
        // recording below can still start.
        if (aEmitir.isNotEmpty()) {
            if (vista != null) {
                try {
                    publisher.start(aEmitir, vista)
                } catch (err: Throwable) {
                    // El mensaje lleva el archivo y la línea de nuestro código donde falló.
                    val nuestro = err.stackTrace.firstOrNull { it.className.startsWith("dev.lanrorel") }
                    val donde = nuestro?.let { " \u00b7 ${it.fileName}:${it.lineNumber}" } ?: ""
                    errores += (err.message ?: err.javaClass.simpleName) + donde
                }
            } else {
                errores += app.getString(R.string.emision_sin_previa)
            }
        }
        if (plan.grabar) {
            empezarGrabacion()?.let(errores::add)
        }
        // Network destinations existed, but nothing was sent, nothing had ended and nothing was
        // broken: the missing piece is reported as an account connection.
        if (plan.destinosDeRed.isNotEmpty() && aEmitir.isEmpty() && terminadas.isEmpty() && rotas.isEmpty()) {
            errores += app.getString(R.string.armado_falta, app.getString(R.string.falta_conectar_cuenta))
        }
        // The notification is forced so it appears even if the last shown state matches.
        if (publisher.isStreaming || publisher.isRecording) actualizarNotificacion(forzar = true)
        if (publisher.isStreaming || publisher.isRecording) {
            encenderElCarrusel()
        }
        // All errors are joined with " · "; with none, the value becomes null and clears any
        // earlier error.
        lastPublishError = errores.takeIf { it.isNotEmpty() }?.joinToString(" \u00b7 ")
        publicarEstado()
    }

    private fun estadoDelAire(): EstadoDelAire =
        when {
            // Order matters: any output on air means live, and nothing going out is the plain
            // live view. Not streaming then means recording only. A stream that was on air before
            // is reconnecting, otherwise it is still connecting.
            publisher.algunaAlAire -> EstadoDelAire.EN_VIVO
            !publisher.isSending -> EstadoDelAire.EN_VIVO
            !publisher.isStreaming -> EstadoDelAire.GRABANDO
            publisher.estuvoAlAire -> EstadoDelAire.RECONECTANDO
            else -> EstadoDelAire.CONECTANDO
        }

    /** La notificación sigue al estado del aire; solo se repite si cambió o se fuerza. */
    private fun actualizarNotificacion(forzar: Boolean = false) {
        // Unless forced, the service is restarted only when the air state changes; detenerTodo
        // resets the last state so the next start shows again.
        val estado = estadoDelAire()
        if (!forzar && estado == ultimaNotificacion) return
        ultimaNotificacion = estado
        val (titulo, texto) = when (estado) {
            EstadoDelAire.EN_VIVO -> app.getString(R.string.notification_live) to
                app.getString(R.string.notification_live_text)
            EstadoDelAire.CONECTANDO -> app.getString(R.string.emision_notificacion_conectando_titulo) to
                app.getString(R.string.emision_notificacion_conectando_texto)
            EstadoDelAire.RECONECTANDO -> app.getString(R.string.emision_reconectando) to
                app.getString(R.string.emision_notificacion_reconectando_texto)
            EstadoDelAire.GRABANDO -> app.getString(R.string.emision_notificacion_grabando_titulo) to
                app.getString(R.string.emision_notificacion_grabando_texto)
        }
        // Starts the foreground service with the title and text for the state.
        StreamingService.start(app, titulo, texto)
    }

    /** Detiene la emisión y la grabación. */
    fun detener() {
        scope.launch {
            // Under the same mutex as publicarDeVerdad, so a stop waits for a start in progress.
            candadoDelMotor.withLock {
                detenerTodo()
                publicarEstado()
            }
        }
    }

    private suspend fun detenerTodo() {
        // The marked destinations are read before stopping, so their publications can be ended
        // afterwards.
        val salidas = destinos.marcados()
        // The slide and carousel stop first, so no frame is pushed into outputs being closed.
        cortarElDeslizamiento()
        apagarElCarrusel()
        // The stop result becomes the recording's success; with nothing running it counts as
        // saved.
        val guardado = when {
            publisher.isStreaming -> publisher.stop()
            publisher.isRecording -> publisher.stopRecord()
            else -> true
        }
        terminarLasPublicaciones(salidas)
        // Errors from the session just ended are dropped.
        lastPublishError = null
        // Si nunca se abrió el archivo para grabar, no hay nada que cerrar ni que borrar.
        if (grabacionUri != null) detenerGrabacion(guardado)
        // The service and notification go away, and the last notification state is reset so the
        // next start shows it again.
        StreamingService.stop(app)
        ultimaNotificacion = null
        // A replay being sent is cancelled and the state returns to live, which lets a deferred
        // shape apply.
        anuncioDeLaRepeticion?.cancel()
        anuncioDeLaRepeticion = null
        aireActual = Aire.EnVivo
        aplicarLaFormaDiferida()
    }

    /** Termina en Facebook las publicaciones de los destinos dados. */
    private fun terminarLasPublicaciones(destinos: List<Destino>, alcance: CoroutineScope = scope) {
        // Without a Facebook account or its token nothing is ended.
        val cuenta = almacenDeCuenta.cuenta(Plataforma.FACEBOOK) ?: return
        val token = cuenta.accessToken ?: return
        // Ids come from each destination's stored id if not blank, otherwise from its link;
        // duplicates are dropped, so two destinations with the same link give one call.
        val ids = destinos
            .filter { it.plataforma == Plataforma.FACEBOOK }
            // El id de la emisión, o el que se saca del enlace.
            .mapNotNull { it.idDeLaEmision?.takeIf(String::isNotBlank) ?: EnlacePublicacion.idDeFacebook(it.enlace) }
            .distinct()
        if (ids.isEmpty()) return
        val terminar = TerminarPublicacion(TransporteHttpUrl())
        // The calls run one after another on IO within the given scope.
        alcance.launch(Dispatchers.IO) {
            ids.forEach { id -> terminar(id, token) }
        }
    }

    /**
     * Crea el archivo de grabación en la galería y lo conecta al encoder.
     * Devuelve el error, o null si arrancó.
     */
    private fun empezarGrabacion(): String? {
        // Empty team names fall back to "Local" and "Visitante"; the date is in ISO form,
        // year-month-day.
        val local = NombresEquipo.real(partido.equipo1, "Local")
        val visitante = NombresEquipo.real(partido.equipo2, "Visitante")
        val fecha = LocalDate.now().toString()
        val nombre = Grabacion.nombreArchivo(local, visitante, fecha)
        // A null entry, which is always the case below Android Q, is reported as a creation error.
        val uri =
            crearVideoEnGaleria(nombre) ?: return app.getString(R.string.error_grabacion_crear)
        // If the file cannot be opened for writing, the gallery entry is deleted before returning
        // the error.
        val fd =
            runCatching { app.contentResolver.openFileDescriptor(uri, "w") }.getOrNull()
                ?: run { descartar(uri); return app.getString(R.string.error_grabacion_abrir) }
        // If the encoder does not start, the descriptor is closed and the entry deleted, so no
        // empty pending file is left.
        try {
            publisher.startRecord(fd.fileDescriptor)
        } catch (err: Throwable) {
            runCatching { fd.close() }
            descartar(uri)
            val nuestro = err.stackTrace.firstOrNull { it.className.startsWith("dev.lanrorel") }
            val donde = nuestro?.let { " \u00b7 ${it.fileName}:${it.lineNumber}" } ?: ""
            return (err.message ?: err.javaClass.simpleName) + donde
        }
        // State is stored only after a successful start; detenerGrabacion and soltar depend on it
        // to close and publish.
        grabacionUri = uri
        grabacionFd = fd
        grabacionNombre = nombre
        confirmacion = null
        return null
    }

    /**
     * Cierra el archivo. Si terminó bien, se publica en la galería; si no,
     * se borra.
     */
    private fun detenerGrabacion(exito: Boolean) {
        // The descriptor is closed first, so the file is complete before it is made visible.
        grabacionFd?.let { runCatching { it.close() } }
        grabacionFd = null
        val uri = grabacionUri
        val nombre = grabacionNombre
        // On success the pending flag is cleared; on failure the entry is deleted.
        uri?.let { if (exito) publicarEnGaleria(it) else descartar(it) }
        grabacionUri = null
        grabacionNombre = null
        // The confirmation names the file only on success; otherwise it is null and an error
        // replaces it.
        confirmacion = nombre?.takeIf { exito }?.let { app.getString(R.string.grabado, it) }
        if (!exito) {
            lastPublishError = app.getString(R.string.error_grabacion_concatenar)
        }
    }

    private fun crearVideoEnGaleria(nombre: String): Uri? {
        // RELATIVE_PATH and IS_PENDING need Android Q, so older versions get no entry and
        // recording reports a creation error.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            return null
        }
        val valores =
            ContentValues().apply {
                put(MediaStore.Video.Media.DISPLAY_NAME, nombre)
                put(MediaStore.Video.Media.MIME_TYPE, MIME_VIDEO)
                put(MediaStore.Video.Media.RELATIVE_PATH, CARPETA_GRABACIONES)
                put(MediaStore.Video.Media.IS_PENDING, 1) // se esconde hasta estar entero
            }
        // A failed insert gives null instead of throwing.
        return runCatching {
            app.contentResolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, valores)
        }.getOrNull()
    }

    private fun publicarEnGaleria(uri: Uri) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) return
        // Clearing IS_PENDING makes the finished video visible in the gallery.
        val valores = ContentValues().apply { put(MediaStore.Video.Media.IS_PENDING, 0) }
        runCatching { app.contentResolver.update(uri, valores, null, null) }
    }

    private fun descartar(uri: Uri) {
        // Delete failures are ignored; the entry stays pending.
        runCatching { app.contentResolver.delete(uri, null, null) }
    }

    /**
     * Both go through cambiarGoles, which also marks positive goals in the buffer.
     */
    fun sumarGol(lado: Lado) = cambiarGoles(lado, +1)

    fun restarGol(lado: Lado) = cambiarGoles(lado, -1)

    /** Arranca y para el reloj con el mismo botón. */
    fun alternarReloj() {
        // The same timestamp is used for the clock change and its logged event, so the two agree.
        val ahora = System.currentTimeMillis()
        // Pressed while running, the clock pauses; pressed while stopped, it starts.
        partido = if (partido.relojCorriendo) partido.pausarReloj(ahora) else partido.arrancarReloj(ahora)
        registro = registro.registrar(EventoDelPartido.Reloj(ahora, partido.relojCorriendo))
        refrescarEstudio()
    }

    fun elegirPeriodo(indice: Int) {
        val ahora = System.currentTimeMillis()
        // The period index is passed through as given; the event logs the period the match ends up
        // in.
        partido = partido.irAlPeriodo(indice, ahora)
        registro = registro.registrar(EventoDelPartido.Periodo(ahora, partido.periodo))
        refrescarEstudio()
    }

    /** Pone el reloj en los segundos totales dados (nunca negativos). */
    fun fijarReloj(segundosTotales: Int) {
        // 125 seconds becomes 2 minutes 5 seconds; -10 is clamped to 0.
        val ahora = System.currentTimeMillis()
        val s = segundosTotales.coerceAtLeast(0)
        partido = partido.ajustarReloj(s / 60, s % 60, ahora)
        registro = registro.registrar(EventoDelPartido.AjusteDeReloj(ahora, s))
        refrescarEstudio()
    }

    private fun cambiarGoles(
        lado: Lado,
        cuanto: Int,
    ) {
        // Goals are counted, and undone with -1, by MatchState.
        partido = partido.sumar(lado, cuanto)
        // Only additions mark a goal in the publisher; that mark later shows up as a goal on the
        // replay sheet.
        if (cuanto > 0) publisher.marcarGol()
        registro = registro.registrar(EventoDelPartido.Gol(System.currentTimeMillis(), lado, cuanto))
        Log.i("LiveStudio", "gol: ${partido.marcador1}-${partido.marcador2} a las ${System.currentTimeMillis()}")
        // Renders, saves the match and publishes.
        refrescarEstudio()
    }

    fun cambiarEscena(escena: Escena) {
        // The scene is saved first so that capaGuardada reads the layer under the new scene's key.
        escenaActual = escena
        escenaGuardada.guardar(escena)
        capa = capaGuardada().leer()
        // Rendering runs refreshEscena, which may slide from the old plate to the new one.
        renderNow()
        encenderElCarrusel() // arranca o apaga el carrusel de la escena nueva
        publicarEstado()
    }

    internal fun capaActual(): List<ElementoDeLaCapa> = capa

    fun cambiarLaCapa(elementos: List<ElementoDeLaCapa>) {
        // The new layer is saved under the current scene, league and shape key, then the carousel
        // and scoreboard are redrawn from it.
        capa = elementos
        capaGuardada().guardar(elementos)
        encenderElCarrusel()
        publicarElMarcador()
    }

    /** Otra parte de la app cambió la capa: se relee si es la de la liga y escena en curso. */
    private fun alAvisarLaCapa(
        liga: String?,
        escena: Escena,
    ) {
        // Both the scene and the league must match; a change for another scene is ignored until
        // cambiarEscena rereads it.
        if (escena != escenaActual) return
        if (liga != ligaDeLaCapa()) return
        cambiarLaCapa(capaGuardada().leer())
    }

    private fun cargarLaCapa() {
        // Reads the layer for the current key and restarts or stops the carousel to match.
        capa = capaGuardada().leer()
        encenderElCarrusel()
    }

    /** Relee la capa guardada y repinta el marcador tras cambiar la forma del cuadro. */
    private fun recargarLaCapaDelCuadro() {
        // The layer is reloaded because its saved key includes the frame shape, which has just
        // changed.
        cargarLaCapa()
        publicarElMarcador()
    }

    /**
     * Of all carousels in the layer, only the first that can go on air is used.
     */
    private fun carruselDelAire() = capa.filterIsInstance<Carrusel>().firstOrNull { it.puedeSalirAlAire() }

    /** Arranca o corta el bucle del carrusel según la escena y el aire. */
    internal fun encenderElCarrusel() {
        // The running loop is always cancelled first, so each call restarts the elapsed time at
        // zero.
        relojDelCarrusel?.cancel()
        relojDelCarrusel = null
        // A carousel plays only in the live scene and not while a replay is on air.
        val carrusel = if (escenaActual == Escena.EN_VIVO && aireActual !is Aire.EnRepeticion)
            carruselDelAire() else null
        // Without one, the output and the preview view are cleared, and the scoreboard is redrawn.
        if (carrusel == null) {
            publisher.setCarrusel(null, null, 0f)
            apagarElCarruselEnLaPrevia()
            publicarElMarcador()
            return
        }
        // Elapsed time is measured from this start with a monotonic clock, and one frame is drawn
        // every CADENCIA_MS until cancelled.
        relojDelCarrusel = scope.launch {
            val arranque = SystemClock.elapsedRealtime()
            while (isActive) {
                empujarElCuadroDelCarrusel(carrusel, SystemClock.elapsedRealtime() - arranque)
                delay(LienzoDelCarrusel.CADENCIA_MS)
            }
        }
    }

    /** Pinta un cuadro del carrusel: a la salida si se emite, si no a la previa. */
    private suspend fun empujarElCuadroDelCarrusel(
        carrusel: Carrusel,
        msTranscurridos: Long,
    ) {
        // Skipped when nothing is sent and the app is not visible, since no one would see the
        // frame.
        if (!publisher.isSending && !enPrimerPlano) return
        val cuadro = publisher.tamanoDeSalida
        val lugar = carrusel.lugar.acotado()
        // Pixel size is the output size times the relative place: a 1920x1080 output with a place
        // of 0.25 by 0.2 gives 480x216, never below 1.
        val ancho = (cuadro.ancho * lugar.ancho).roundToInt().coerceAtLeast(1)
        val alto = (cuadro.alto * lugar.alto).roundToInt().coerceAtLeast(1)
        // Drawn off the main thread; a null frame skips this tick.
        val cuadroDelCarrusel = withContext(Dispatchers.Default) {
            lienzoDelCarrusel.cuadro(carrusel, msTranscurridos, ancho, alto)
        } ?: return
        // On air the frame goes to the encoder and the preview copy is removed; off air the output
        // is cleared and the frame shows in the preview.
        if (publisher.isSending) {
            publisher.setCarrusel(cuadroDelCarrusel, lugar, carrusel.opacidad)
            apagarElCarruselEnLaPrevia()
        } else {
            publisher.setCarrusel(null, null, 0f)
            carruselEnLaPrevia = mostrarEnLaPrevia(
                carruselEnLaPrevia, cuadroDelCarrusel, lugar, carrusel.opacidad,
            ) { binder.createCuadroDeLaCapa() }
        }
    }

    internal fun apagarElCarrusel() {
        // Stops the loop and clears both the output and the preview; the scoreboard is redrawn
        // after.
        relojDelCarrusel?.cancel()
        relojDelCarrusel = null
        publisher.setCarrusel(null, null, 0f)
        apagarElCarruselEnLaPrevia()
        publicarElMarcador()
    }

    fun alternarMicro() {
        // What is stored is the state the publisher reports, which may differ from the one
        // requested.
        microSilenciado = publisher.silenciarMicro(!microSilenciado)
        microfonoGuardado.guardar(microSilenciado)
        publicarEstado()
    }

    fun fijarZoom(aumento: Float) {
        // The publisher returns the zoom it actually set.
        zoom = publisher.fijarZoom(aumento)
        sellarEstado()
    }

    /**
     * Abre la hoja de la repetición: primero la publica cargando y después
     * la llena con lo que hay en el buffer.
     */
    internal fun alAbrirLaRepeticion(
        cerrarElSegmento: () -> Boolean = { publisher.cerrarElSegmentoAbierto() },
        retener: () -> Unit = { publisher.retenerElBuffer() },
        soltar: () -> Unit = { publisher.soltarElBuffer() },
        frontera: () -> Long? = { publisher.fronteraDeLaRepeticion() },
        disponible: (Long) -> LongRange? = { ms -> publisher.disponibleParaLaRepeticion(ms) },
        goles: (Long) -> List<Long> = { ms -> publisher.golesDeLaRepeticion(ms) },
        despachador: CoroutineDispatcher = Dispatchers.IO,
    ): EstadoEstudio {
        // While a clip is being prepared, opening is ignored and the current snapshot is returned.
        if (aireActual is Aire.Preparando) return estadoInterno.value
        // A retain left from an earlier sheet is released before starting again, so no retain is
        // left unmatched.
        if (laHojaRetiene) {
            laHojaRetiene = false
            soltar()
        }
        relojDelMaterialNuevo?.cancel()
        relojDelMaterialNuevo = null
        fronteraDeLaHoja = null
        // Placeholder: an empty fragment, a range collapsed at the default buffer length, and
        // cargando set by the last argument.
        val cargando =
            EstadoDeLaRepeticion(
                Fragmento(0L, 0L),
                0L,
                false,
                LARGO_DEL_BUFFER_MS_POR_DEFECTO,
                emptyList(),
                LongRange(LARGO_DEL_BUFFER_MS_POR_DEFECTO, LARGO_DEL_BUFFER_MS_POR_DEFECTO),
                true,
            )
        // A load still running for an earlier open is cancelled; this sheet replaces it.
        cargaDeLaHoja?.cancel()
        // The loading sheet is published at once, so the UI shows it before the buffer is read.
        val publicado = publicarLaRepeticion(cargando)
        cargaDeLaHoja = scope.launch {
            // The open segment is closed and the frontier read on the dispatcher; a null frontier
            // leaves the sheet with no range.
            val ancla = withContext(despachador) {
                cerrarElSegmento()
                frontera()
            }
            // Identity check: if the sheet was closed or replaced while waiting, the buffer is
            // never retained.
            if (repeticion !== cargando) return@launch
            retener()
            laHojaRetiene = true
            // Range and goals are read against the same anchor; with no anchor, there is no range
            // and the goal list is empty.
            val foto = withContext(despachador) {
                FotoDeLaHoja(
                    fronteraMs = ancla,
                    disponible = ancla?.let(disponible),
                    golesMs = ancla?.let(goles).orEmpty(),
                )
            }
            // Checked again after the second wait; if the sheet changed, the retain just taken is
            // released.
            if (repeticion !== cargando) {
                laHojaRetiene = false
                soltar()
                return@launch
            }
            // The filled sheet is anchored at the frontier read above, and the new-material
            // watcher starts.
            publicarLaRepeticion(hojaCon(foto), ancla)
            vigilarElMaterialNuevo()
        }
        // Returns the loading snapshot if that sheet is still current, otherwise whatever is
        // current now.
        return if (repeticion === cargando) publicado else estadoInterno.value
    }

    /** La hoja lista a partir de lo que hay en el buffer: abre en los últimos segundos. */
    internal fun hojaCon(foto: FotoDeLaHoja): EstadoDeLaRepeticion {
        // Without a range, a point range at the default buffer length is used.
        val rango = foto.disponible ?: LongRange(LARGO_DEL_BUFFER_MS_POR_DEFECTO, LARGO_DEL_BUFFER_MS_POR_DEFECTO)
        // Empty when there is no range or the range has no length; for example 30000..30000 opens
        // an empty fragment.
        val sinNada = !(foto.disponible != null && rango.last > rango.first)
        val fragmento =
            if (sinNada) {
                Fragmento(0L, 0L)
            } else {
                // Otherwise it opens on the last 10 seconds of the default buffer, shortened to
                // what the range actually holds.
                acortarALoDisponible(
                    ReglasDeRepeticion.ultimos(SEGUNDOS_QUE_ABRE_LA_REPETICION, LARGO_DEL_BUFFER_MS_POR_DEFECTO),
                    rango,
                    LARGO_DEL_BUFFER_MS_POR_DEFECTO,
                )
            }
        // The second value starts at the fragment's end, and the goals and range come from the
        // snapshot.
        return EstadoDeLaRepeticion(fragmento, fragmento.finMs, false, LARGO_DEL_BUFFER_MS_POR_DEFECTO, foto.golesMs, rango)
    }

    fun alCambiarLaRepeticion(
        estado: EstadoDeLaRepeticion,
        tramos: (Fragmento, Long) -> List<TramoDeLaPrevia> = { f, ancla -> publisher.tramosDeLaPrevia(f, ancla) },
    ): EstadoEstudio {
        val hoja = this.repeticion
        // Edits are taken only from an open, loaded sheet; during loading or after closing they
        // are ignored.
        if (hoja != null && !hoja.cargando) {
            return publicarLaRepeticion(estado, tramos = tramos)
        }
        return estadoInterno.value
    }

    fun alCerrarLaRepeticion(soltar: () -> Unit = { publisher.soltarElBuffer() }): EstadoEstudio {
        // The watcher stops and any retain is released before the sheet is cleared.
        relojDelMaterialNuevo?.cancel()
        relojDelMaterialNuevo = null
        if (laHojaRetiene) {
            laHojaRetiene = false
            soltar()
        }
        // Publishing null also clears the anchor and the cached segments.
        return publicarLaRepeticion(null)
    }

    /** Reancla la hoja abierta a la frontera nueva del buffer. */
    fun alActualizarLaRepeticion(
        frontera: () -> Long? = { publisher.fronteraDeLaRepeticion() },
        disponible: (Long) -> LongRange? = { ms -> publisher.disponibleParaLaRepeticion(ms) },
        goles: (Long) -> List<Long> = { ms -> publisher.golesDeLaRepeticion(ms) },
        tramos: (Fragmento, Long) -> List<TramoDeLaPrevia> = { f, ancla -> publisher.tramosDeLaPrevia(f, ancla) },
    ): EstadoEstudio {
        // Each guard returns the current snapshot: no sheet, a sheet still loading, no anchor, an
        // empty fragment, no frontier or an unchanged frontier.
        val hoja = repeticion ?: return estadoInterno.value
        if (hoja.cargando) return estadoInterno.value
        val vieja = fronteraDeLaHoja ?: return estadoInterno.value
        if (hoja.fragmento.largoMs <= 0L) return estadoInterno.value
        val nueva = frontera() ?: return estadoInterno.value
        // Anchored at 50000 with a new frontier of 53000, the delta is 3000. alReanclar gets it
        // with the new range, or the old one if none, and 53000 becomes the anchor.
        val delta = nueva - vieja
        if (delta == 0L) return estadoInterno.value
        val rango = disponible(nueva) ?: hoja.disponible
        return publicarLaRepeticion(hoja.alReanclar(delta, rango, goles(nueva)), nueva, tramos)
    }

    /** Manda al aire el fragmento elegido, acotado a lo que hay en el buffer. */
    internal fun alEmitirLaRepeticion(
        fragmento: Fragmento,
        disponible: (Long) -> LongRange? = { ms -> publisher.disponibleParaLaRepeticion(ms) },
        tomas: (Fragmento, Long) -> List<Toma> = { f, ancla -> publisher.tomasPara(f, ancla) },
        soltar: () -> Unit = { publisher.soltarElBuffer() },
        emitir: suspend (List<Toma>) -> Boolean = { lista -> publisher.emitirLaRepeticion(lista) },
    ): EstadoEstudio {
        // A second send while one is being prepared is ignored.
        if (aireActual is Aire.Preparando) return estadoInterno.value
        val ancla = fronteraDeLaHoja
        // The fragment is trimmed to the range at the sheet's anchor; with no anchor, no range is
        // passed.
        val acotado = acortarALoDisponible(fragmento, ancla?.let(disponible), LARGO_DEL_BUFFER_MS_POR_DEFECTO)
        // If nothing is left after trimming, nothing is sent and the sheet stays open.
        if (acotado.largoMs <= 0L) return estadoInterno.value
        ultimaRepeticionEmitida = acotado
        // The retain passes to the send job, which releases it after sending; clearing the flag
        // keeps the closing sheet from releasing it twice.
        val heredaLaRetencion = laHojaRetiene
        laHojaRetiene = false
        relojDelMaterialNuevo?.cancel()
        relojDelMaterialNuevo = null
        // With no anchor, the take list is empty.
        val lista = ancla?.let { tomas(acotado, it) }
        anunciarLaRepeticion(acotado, lista.orEmpty(), heredaLaRetencion, soltar, emitir)
        // Sending closes the sheet.
        return publicarLaRepeticion(null)
    }

    private fun anunciarLaRepeticion(
        fragmento: Fragmento,
        tomas: List<Toma>,
        retencionHeredada: Boolean,
        soltar: () -> Unit,
        emitir: suspend (List<Toma>) -> Boolean,
    ) {
        // Only one send at a time; a new one cancels the earlier job.
        anuncioDeLaRepeticion?.cancel()
        // Preparando holds the clip's start and length while the publisher gets it ready;
        // refreshEscena then clears the plate, since conClip is true.
        aireActual = Aire.Preparando(fragmento.inicioMs, fragmento.largoMs)
        refreshEscena()
        sellarEstado()
        anuncioDeLaRepeticion = scope.launch {
            // The inherited hold is released even when the job is cancelled while emitting.
            val salio = try { emitir(tomas) } finally { if (retencionHeredada) soltar() }
            // If sending failed, the output stays live and the state goes back to EnVivo.
            if (!salio) {
                aireActual = Aire.EnVivo
                refreshEscena()
                sellarEstado()
                return@launch
            }
            // Once on air, the badge shows. The carousel and scoreboard are redrawn and both turn
            // off, because they stay hidden during EnRepeticion.
            aireActual = Aire.EnRepeticion(fragmento.inicioMs, fragmento.largoMs)
            publicarElBadge(true)
            refreshEscena()
            encenderElCarrusel()
            publicarElMarcador()
            sellarEstado()
        }
    }

    /** Cada segundo avisa a la hoja abierta cuánto material nuevo entró al buffer. */
    internal fun vigilarElMaterialNuevo() {
        // Each tick reads the sheet again, so the loop ends by itself once the sheet is closed.
        relojDelMaterialNuevo?.cancel()
        relojDelMaterialNuevo = scope.launch {
            while (isActive) {
                delay(TIC_DEL_MATERIAL_NUEVO_MS)
                val hoja = repeticion ?: return@launch
                if (!hoja.cargando) {
                    val ancla = fronteraDeLaHoja
                    if (ancla != null) {
                        val actual = publisher.fronteraDeLaRepeticion()
                        if (actual != null) {
                            // Anchored at 50000 with the frontier at 52500, 2500 ms are new; a
                            // frontier behind the anchor gives 0.
                            val nuevo = (actual - ancla).coerceAtLeast(0L)
                            // Republished only when the amount changes, so the segment key stays
                            // the same and no segments are recomputed.
                            if (nuevo != hoja.nuevoMs) {
                                publicarLaRepeticion(hoja.copy(nuevoMs = nuevo))
                            }
                        }
                    }
                }
            }
        }
    }

    internal fun publicarElBadge(mostrar: Boolean) {
        // Hiding the badge needs no drawing.
        if (!mostrar) {
            publisher.setBadgeDeRepeticion(null)
            return
        }
        val cuadro = publisher.tamanoDeSalida
        // A container that is not laid out yet has width 0 and falls back to the display density.
        val anchoDeLaCapa = container?.width ?: 0
        // La densidad se escala para que el badge mida en la salida lo mismo que en la capa.
        val densidad =
            if (anchoDeLaCapa > 0) {
                // With display density 2.0, a 1920-pixel output and a 960-pixel container, the
                // density is 4.0, so the badge keeps its on-screen proportion.
                Density(app.resources.displayMetrics.density * cuadro.ancho / anchoDeLaCapa)
            } else {
                Density(app)
            }
        // A drawing failure is logged and gives a null badge.
        val badge = badgeEnCache.obtener(ClaveDelCuadro(cuadro.ancho, cuadro.alto, densidad.density)) {
            runCatching {
                BadgeDeLaRepeticion.enElCuadro(app, cuadro.ancho, cuadro.alto, densidad)
            }.onFailure { falla ->
                Log.w("LiveStudio", "badge de la repetici\u00f3n: no se pudo dibujar", falla)
            }.getOrNull()
        }
        publisher.setBadgeDeRepeticion(badge)
    }

    /** Vuelve al vivo desde la repetición. */
    fun alVolverAlVivo() {
        // The send job is cancelled and the state set to live at once; the publisher's return and
        // the redraw follow in a coroutine.
        anuncioDeLaRepeticion?.cancel()
        anuncioDeLaRepeticion = null
        publicarElBadge(false)
        aireActual = Aire.EnVivo
        scope.launch {
            publisher.volverAlVivo()
            refreshEscena()
            encenderElCarrusel()
            publicarElMarcador()
            // A shape deferred during the replay is applied after the output is live again.
            aplicarLaFormaDiferida()
        }
        // Seals now, without waiting for the coroutine, so the snapshot shows live right away.
        sellarEstado()
    }

    /** La salida volvió a la cámara: termina la repetición al aire. */
    internal fun alVolverLaCamara(
        alAire: Boolean = publisher.isSending,
        camaraAlAire: Boolean = publisher.saleLaCamara,
    ) {
        // Acts only while a replay is on air and the publisher reports the camera is the output
        // again.
        if (aireActual !is Aire.EnRepeticion || !camaraAlAire) return
        anuncioDeLaRepeticion = null
        publicarElBadge(false)
        aireActual = Aire.EnVivo
        refreshEscena()
        encenderElCarrusel()
        // The on-air value passed in decides whether the scoreboard goes to the output or to the
        // preview.
        publicarElMarcador(alAire)
        aplicarLaFormaDiferida()
        sellarEstado()
    }

    /** Avanza el aire; si la repetición terminó, la salida vuelve al vivo. */
    fun alAvanzarElAire(deltaMs: Long) {
        // Unchanged state means nothing to do.
        val siguiente = aireActual.avanzar(deltaMs)
        if (siguiente == aireActual) return
        // Only the step from EnRepeticion to EnVivo brings the output back to live, with the
        // badge, scene, carousel, scoreboard and deferred shape restored.
        if (siguiente is Aire.EnVivo && aireActual is Aire.EnRepeticion) {
            scope.launch {
                publicarElBadge(false)
                publisher.volverAlVivo()
                refreshEscena()
                encenderElCarrusel()
                publicarElMarcador()
                aplicarLaFormaDiferida()
            }
        }
        aireActual = siguiente
        sellarEstado()
    }

    /**
     * Publica la hoja de la repetición (o su cierre, con null). Los tramos de
     * la previa solo se recalculan si cambió el fragmento o la frontera.
     */
    private fun publicarLaRepeticion(
        nueva: EstadoDeLaRepeticion?,
        frontera: Long? = null,
        tramos: (Fragmento, Long) -> List<TramoDeLaPrevia> =
            { fragmento, ancla -> publisher.tramosDeLaPrevia(fragmento, ancla) },
    ): EstadoEstudio {
        // Null closes the sheet and clears the anchor and the cached segments.
        repeticion = nueva
        if (nueva == null) {
            fronteraDeLaHoja = null
            claveDeLosTramos = null
            tramosDeLaPrevia = emptyList()
        } else {
            // Without a new frontier, the previous anchor is kept.
            val ancla = frontera ?: fronteraDeLaHoja
            fronteraDeLaHoja = ancla
            val clave = ancla?.let { ClaveDeLosTramos(nueva.fragmento, it) }
            when {
                // Without an anchor there are no segments.
                clave == null -> {
                    tramosDeLaPrevia = emptyList()
                    claveDeLosTramos = null
                }
                // Recomputed only on a key change; a copy that only changes the new-material
                // amount keeps the same fragment and anchor and reuses the cache.
                clave != claveDeLosTramos -> {
                    tramosDeLaPrevia = tramos(clave.fragmento, clave.fronteraMs)
                    claveDeLosTramos = clave
                }
            }
        }
        sellarEstado()
        return estadoInterno.value
    }

    private fun persistir() {
        // Overlay items are always saved; the match is saved only if there is one.
        val editor = prefs.edit()
            .putString(app.getString(R.string.state_key), OverlayPresetCodec.encode(compositor.all()))
        // The current match goes under two keys plus a timestamp; with no match only the current
        // key is removed, and the last one is kept.
        if (hayPartido) {
            editor.putString(app.getString(R.string.partido_key), MatchStateCodec.encode(partido))
            editor.putString(app.getString(R.string.ultimo_key), MatchStateCodec.encode(partido))
            editor.putLong(app.getString(R.string.ultimo_cuando_key), System.currentTimeMillis())
        } else {
            editor.remove(app.getString(R.string.partido_key))
        }
        // The write happens in the background and is not waited on.
        editor.apply()
    }

    /** Suelta todo: cámara, salidas, grabación, trabajos y escuchas. */
    fun soltar() {
        // The surface listener is removed first, so no recovery starts during teardown.
        callbackDeSuperficie?.let { viejo -> preview?.holder?.removeCallback(viejo) }
        callbackDeSuperficie = null
        formaDiferida = null
        alCambiarLaFormaDelCuadro = null
        // All jobs are cancelled before the outputs are released.
        cortarElDeslizamiento()
        anuncioDeLaRepeticion?.cancel()
        anuncioDeLaRepeticion = null
        cargaDeLaHoja?.cancel()
        cargaDeLaHoja = null
        relojDelMaterialNuevo?.cancel()
        relojDelMaterialNuevo = null
        laHojaRetiene = false
        publicarElBadge(false)
        apagarElCarrusel()
        // Stops listening for layer changes made elsewhere.
        bajaDelAvisoDeLaCapa()
        // Whether it was streaming, and which destinations were marked, are read before releasing.
        val emitia = publisher.isStreaming
        val salidas = destinos.marcados()
        // With a recording open, the publisher closes and saves it and returns the result;
        // otherwise the camera is released and the result counts as saved.
        val guardado =
            if (grabacionUri != null) {
                publisher.cerrarYGuardar()
            } else {
                publisher.releaseNow()
                true
            }
        grabacionFd?.let { runCatching { it.close() } }
        grabacionFd = null
        // The gallery entry is published or deleted by that result, like in detenerGrabacion.
        grabacionUri?.let { if (guardado) publicarEnGaleria(it) else descartar(it) }
        grabacionUri = null
        grabacionNombre = null
        StreamingService.stop(app)
        // El alcance propio se cancela abajo: las publicaciones se terminan en uno aparte.
        if (emitia) {
            // A separate scope is used because the class's own scope is cancelled below.
            terminarLasPublicaciones(salidas, CoroutineScope(SupervisorJob() + Dispatchers.IO))
        }
        ticker.removeCallbacks(tick)
        ticker.removeCallbacks(frames)
        // After this, nothing launched on the scope runs and soltar must not be followed by other
        // calls that launch jobs.
        scope.cancel()
    }

    private fun refrescarEstudio() {
        // Renders, saves, then publishes, so the snapshot reflects the saved state.
        renderNow()
        persistir()
        publicarEstado()
    }

    private fun renderNow() {
        // Texts are rendered into the compositor, pushed to the stream if changed, then the
        // scoreboard and plate are redrawn.
        compositor.renderText(variables())
        pushTextsToStream()
        publicarElMarcador()
        refreshEscena()
    }

    /** Publica la placa de la escena; al cambiar de escena se desliza de una a otra. */
    internal fun refreshEscena() {
        // The plate and its drawing are resolved for now, so the clock on the plate advances with
        // each tick.
        val (placa, escena) = placaYEscenaDelAire()
        // With a clip on air no plate is shown: any slide is cut and the empty plate is published.
        if (aireActual.conClip) {
            cortarElDeslizamiento()
            publicarLaEscena(placa, escena)
            return
        }
        val publicada = escenaPublicada
        // If the scene changed since the last publish, the plates slide instead of switching.
        if (publicada != null && publicada != escenaActual) {
            deslizarHacia(placa, escena)
            return
        }
        // During a slide, ticks do not overwrite the plate; the slide itself publishes the scene
        // when it ends.
        if (!deslizando()) {
            publicarLaEscena(placa, escena)
        }
    }

    /**
     * Active only while the slide job runs.
     */
    private fun deslizando() = trabajoDelDeslizamiento?.isActive == true

    private fun deslizarHacia(placa: Placa?, escena: EscenaAlAire) {
        // The outgoing frame is what shows now; the incoming one is the new plate drawn as a
        // bitmap.
        val saliente = cuadroQueSale()
        val entrante = placa?.let { dibujarLaPlaca(it, escena) }
        // With nothing to draw on either side, or nothing being sent, there is no slide and the
        // scene is published directly.
        if (saliente == null && entrante == null || !publisher.isSending) {
            cortarElDeslizamiento()
            publicarLaEscena(placa, escena)
            return
        }
        cortarElDeslizamiento()
        // The published scene is updated before sliding, so the next refreshEscena does not start
        // another slide.
        val deslizamiento = transiciones.empezar(saliente, entrante)
        escenaPublicada = escenaActual
        // The preview shows the new plate, starting on the slide's first frame.
        mostrarPlaca(placa, escena)
        mostrarCuadroEnLaPlaca(deslizamiento.cuadro(0f))
        // Each frame goes to the encoder and to the preview; the slide ends by publishing the scene.
        trabajoDelDeslizamiento = scope.launch { ejecutarDeslizamiento(deslizamiento, escena, placa) }
    }

    /** El cuadro que se ve ahora: el entrante de un deslizamiento en curso o la placa publicada. */
    private fun cuadroQueSale(): Bitmap? {
        // During a slide the incoming frame is what shows, so a new slide starts from it.
        val enCurso = transiciones.enCurso
        if (enCurso != null) return enCurso.entrante
        val placa = placaPublicada ?: return null
        // Otherwise the plate last published is drawn again with its drawing.
        return dibujarLaPlaca(placa, dibujoPublicado)
    }

    /**
     * A failed drawing is logged and treated as no frame.
     */
    private fun dibujarLaPlaca(placa: Placa, escena: EscenaAlAire): Bitmap? =
        runCatching { publisher.placaBitmap(placa, escena) }
            .onFailure { Log.w("LiveStudio", "escena: no se pudo dibujar la placa para el deslizamiento", it) }
            .getOrNull()

    private fun cortarElDeslizamiento() {
        // Cancels the job and drops the slide the transitions hold.
        trabajoDelDeslizamiento?.cancel()
        trabajoDelDeslizamiento = null
        transiciones.cortar()
    }

    internal fun publicarLaEscena(placa: Placa?, escena: EscenaAlAire) {
        // The plate goes to the output and the preview, and these fields record it as published.
        publisher.setPlaca(placa, escena)
        mostrarPlaca(placa, escena)
        placaPublicada = placa
        dibujoPublicado = escena
        escenaPublicada = escenaActual
    }

    /** La placa de la escena actual; con un clip al aire no hay placa. */
    internal fun placaYEscenaDelAire(): Pair<Placa?, EscenaAlAire> {
        // With a clip on air there is never a plate.
        if (aireActual.conClip) return null to EscenaAlAire()
        // The scene resolves its plate from the match, the current time and the scene's templates;
        // null means no plate.
        val placa = escenaActual.resolver(partido, System.currentTimeMillis(), plantillasDePlaca(escenaActual, app))
        val aire = placa?.let { binder.escenaDeLaPlaca(it) } ?: EscenaAlAire()
        return placa to aire
    }

    internal fun mostrarCuadroEnLaPlaca(cuadro: Bitmap) {
        // Drawn only while the plate view belongs to the current container.
        val vista = placaView ?: return
        if (vista.parent != container) return
        binder.mostrarCuadroDePlaca(vista, cuadro)
    }

    /**
     * Muestra un cuadro en la previa sobre una vista propia, que se monta la
     * primera vez; sin cuadro, la vista se saca.
     */
    private fun mostrarEnLaPrevia(
        actual: View?,
        cuadro: Bitmap?,
        lugar: LugarEnElCuadro?,
        opacidad: Float,
        montar: () -> View,
    ): View? {
        // Without a container, nothing changes and the current view is returned.
        val capa = container ?: return actual
        // Something is shown only with a frame, a place and an opacity above zero.
        if (cuadro != null && lugar != null && !(opacidad <= 0f)) {
            // The current view is reused if it is still inside this container; otherwise a new one
            // is mounted full size.
            val vista = actual?.takeIf { it.parent == capa } ?: montar().also { nueva ->
                capa.addView(
                    nueva,
                    FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
                )
                // La placa queda siempre encima.
                placaView?.bringToFront()
            }
            binder.mostrarCuadroDeLaCapa(vista, cuadro, lugar, opacidad)
            return vista
        }
        // In every other case the view is removed and null is returned, so the next frame mounts a
        // new one.
        if (actual != null && actual.parent == capa) {
            capa.removeView(actual)
        }
        return null
    }

    private fun apagarElCarruselEnLaPrevia() {
        // Calling with no frame removes the carousel's preview view.
        carruselEnLaPrevia = mostrarEnLaPrevia(
            carruselEnLaPrevia, null, null, 0f,
        ) { binder.createCuadroDeLaCapa() }
    }

    private fun mostrarPlaca(placa: Placa?, escena: EscenaAlAire) {
        // Without a container there is nothing to draw on.
        val capa = container ?: return
        // No plate removes the view.
        if (placa == null) {
            placaView?.let { if (it.parent == capa) capa.removeView(it) }
            placaView = null
            return
        }
        val actual = placaView
        // A plate view still attached is updated and brought to the front, staying above the
        // preview frames.
        if (actual != null && actual.parent == capa) {
            binder.applyPlaca(actual, placa, escena)
            actual.bringToFront()
            return
        }
        // Otherwise a new plate view is created; being added last, it is drawn on top.
        val vista = binder.createPlaca(placa, escena)
        capa.addView(
            vista,
            FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT),
        )
        placaView = vista
    }

    /**
     * Only visible items with a non-blank template go to the stream, and never the scoreboard,
     * which has its own path; an item with no anchor uses TOP_LEFT.
     */
    private fun streamTexts(): List<StreamText> =
        compositor.all()
            .filter { it.visible && it.template.isNotBlank() && it.tag != TAG_MARCADOR }
            .map { item ->
                StreamText(
                    OverlayTemplate.render(item.template, variables()).text,
                    item.anchor ?: OverlayAnchor.TOP_LEFT,
                )
            }

    private fun pushTextsToStream() {
        val texts = streamTexts()
        // Pushed only when the list differs from the last one sent.
        if (texts == lastPushedTexts) return
        lastPushedTexts = texts
        publisher.setStreamTexts(texts)
    }

    private fun pushAnimationFrame() {
        // Only while sending, and only for the first visible animated item.
        if (!publisher.isSending) return
        val item = compositor.all().firstOrNull { it.visible && it.animationName != null } ?: return
        val vista = compositor.findViewByTag(item.tag) ?: return
        // A view that has not been laid out yet is skipped.
        if (vista.width <= 0 || vista.height <= 0) return
        val frame = cuadrosDeLaAnimacion.siguiente(vista.width, vista.height)
        // The frame bitmap is reused, so it is cleared before the view is drawn into it.
        frame.eraseColor(Color.TRANSPARENT)
        vista.draw(Canvas(frame))
        publisher.setStreamAnimation(frame, item.anchor)
    }

    private fun pushImageToStream() {
        // Only while sending; the tag of the last image pushed avoids redrawing.
        if (!publisher.isSending) return
        val item = compositor.all().firstOrNull { it.visible && it.imageName != null }
        // An unchanged tag means no redraw, even if the view behind it changed.
        if (item?.tag == lastPushedImage) return
        lastPushedImage = item?.tag

        val vista = item?.tag?.let { compositor.findViewByTag(it) }
        // A new bitmap is drawn from the view; with no item or no laid-out view, the image is
        // cleared.
        if (item != null && vista != null && vista.width > 0 && vista.height > 0) {
            val cuadro = Bitmap.createBitmap(vista.width, vista.height, Bitmap.Config.ARGB_8888)
            vista.draw(Canvas(cuadro))
            publisher.setStreamImage(cuadro, item.anchor)
        } else {
            publisher.setStreamImage(null, item?.anchor)
        }
    }

    /**
     * Another name for the publisher.
     */
    internal val publicador: LivePublisher get() = publisher

    /**
     * The first scoreboard in the layer that can go on air.
     */
    internal fun marcadorDelAire(): Marcador? = capa.filterIsInstance<Marcador>().firstOrNull { it.puedeSalirAlAire() }

    /**
     * Pinta el marcador de la capa: a la salida si se está al aire, si no a la
     * previa. Solo se redibuja cuando cambia su firma.
     */
    internal fun publicarElMarcador(alAire: Boolean = publisher.isSending) {
        // Only in the live scene and not during a replay, like the carousel.
        val marcador =
            if (escenaActual == Escena.EN_VIVO && aireActual !is Aire.EnRepeticion) marcadorDelAire() else null
        // Without a scoreboard, the output and preview are cleared and the signature reset, so the
        // next one is always drawn.
        if (marcador == null) {
            publisher.setMarcador(null, null, 0f)
            firmaDelMarcadorAlAire = null
            marcadorEnLaPrevia = mostrarEnLaPrevia(
                marcadorEnLaPrevia, null, null, 0f,
            ) { binder.createCuadroDeLaCapa() }
            return
        }
        val cuadro = publisher.tamanoDeSalida
        val lugar = marcador.lugar.acotado()
        // Pixel size from the output and the relative place, at least 1.
        val ancho = (cuadro.ancho * lugar.ancho).roundToInt().coerceAtLeast(1)
        val alto = (cuadro.alto * lugar.alto).roundToInt().coerceAtLeast(1)
        val valores = variables()
        // Joins every variable value, the place, the pixel size and the on-air flag; a clock that
        // moves one second changes it and forces a redraw.
        val firma = valores.values.joinToString("\u00b7") + "\u00b7" + lugar.x + "x" + lugar.y + "-" + lugar.ancho +
            "x" + lugar.alto + "\u00b7" + ancho + " x" + alto + "\u00b7aire=" + alAire
        if (firma == firmaDelMarcadorAlAire) return
        firmaDelMarcadorAlAire = firma
        // The scoreboard is drawn with the binder's style, cells and team data at the pixel size.
        val datos = DatosMarcador.de(valores)
        val ajustes = binder.ajustesDelMarcador()
        val frame = MarcadorCompose.alRecuadro(
            app, ajustes.estilo, datos, ancho, alto, binder.equiposDelMarcador(datos), ajustes.celdas,
        )
        // On air it goes to the encoder and the preview copy is removed; off air the output is
        // cleared and it shows in the preview.
        if (alAire) {
            publisher.setMarcador(frame, lugar, marcador.opacidad)
            marcadorEnLaPrevia = mostrarEnLaPrevia(
                marcadorEnLaPrevia, null, null, 0f,
            ) { binder.createCuadroDeLaCapa() }
        } else {
            publisher.setMarcador(null, null, 0f)
            marcadorEnLaPrevia = mostrarEnLaPrevia(
                marcadorEnLaPrevia, frame, lugar, marcador.opacidad,
            ) { binder.createCuadroDeLaCapa() }
        }
        // Logged only when score, period or clock text changes.
        val ahora = "${valores["marcador_local"]}-${valores["marcador_visitante"]} ${valores["periodo"]} ${valores["reloj"]}"
        if (ahora != ultimoMarcadorAvisado) {
            ultimoMarcadorAvisado = ahora
            Log.i("LiveStudio", "marcador: $ahora a las ${System.currentTimeMillis()}")
        }
    }

    private fun medir(view: View) {
        // Measures exactly at its current size and lays out at its current bounds.
        view.measure(
            View.MeasureSpec.makeMeasureSpec(view.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(view.height, View.MeasureSpec.EXACTLY),
        )
        view.layout(view.left, view.top, view.right, view.bottom)
    }

    private fun variables(): Map<String, String> {
        // Without a match there are no variables, so templates have nothing to fill in.
        if (!hayPartido) return emptyMap()
        return partido.variables(System.currentTimeMillis())
    }

    private fun nombreDeDestino(destino: Destino): String =
        when {
            // Recording first, then manual destinations, then the platform's name, and a fallback
            // when there is none.
            destino.esGrabacion -> app.getString(R.string.destino_grabacion)
            destino.esAMano -> app.getString(R.string.pulido_destino_servidor)
            else -> destino.plataforma?.nombreVisible ?: app.getString(R.string.sin_destino)
        }

    /** Una capa guardada sirve si solo pide variables conocidas y tiene algo que pintar. */
    private fun vigente(item: OverlayItem): Boolean {
        // "{reloj} {x}" asks for reloj and x; if x is not a known variable the item is dropped. A
        // template without braces asks for nothing.
        val pedidas = Regex("\\{(\\w+)\\}").findAll(item.template).map { it.groupValues[1] }.toSet()
        if (!MatchState.VARIABLES.containsAll(pedidas)) return false
        // It must also have an animation, an image or a non-blank template.
        return item.animationName != null || item.imageName != null || item.template.isNotBlank()
    }

    private fun publicarEstado() {
        // Pushes texts, image and scoreboard, then seals a snapshot.
        pushTextsToStream()
        pushImageToStream()
        publicarElMarcador()
        sellarEstado()
    }

    internal fun sellarEstado() {
        val grabando = publisher.isRecording
        val aire = estadoDelAire()
        // The notification follows the air state only while something is going out.
        if (publisher.isStreaming || grabando) actualizarNotificacion()
        val ahora = System.currentTimeMillis()
        zoom = publisher.zoomDelEquipo
        val deporte = partido.deporte
        // One snapshot is built from the match, the publisher and the sheet; stream health is
        // reset to its default when not streaming, and an error takes the place of a confirmation.
        estadoInterno.value =
            EstadoEstudio(
                hayPartido,
                partido.equipo1,
                partido.equipo2,
                partido.marcador1,
                partido.marcador2,
                escenaActual,
                publisher.isStreaming || grabando,
                aire,
                grabando,
                if (publisher.isStreaming) publisher.saludDeLaEmision else SaludDeLaEmision(),
                aireActual,
                publisher.estados,
                publisher.publicacionesTerminadas,
                microSilenciado,
                zoom,
                lastPublishError ?: confirmacion,
                RelojDelPartido(
                    partido.relojTexto(ahora),
                    (partido.transcurridoMs(ahora) / 1000L).toInt(),
                    partido.relojCorriendo,
                    partido.etiquetaPeriodo(),
                    deporte.periodos,
                    deporte.tieneReloj,
                    deporte.esElUltimo(partido.periodo),
                    deporte.periodos.getOrNull(deporte.anteriorA(partido.periodo)),
                ),
                deporte.contadores,
                repeticion,
                tramosDeLaPrevia,
                LARGO_DEL_BUFFER_MS_POR_DEFECTO,
                golesEnElBufferMs,
                ultimaRepeticionEmitida,
            )
    }

    companion object {
        /**
         * 100 ms between frames, about ten per second.
         */
        const val ANIMATION_FRAME_MS = 100L
        /**
         * Relative gallery folder for recordings.
         */
        const val CARPETA_GRABACIONES = "Movies/LiveStudio"
        const val MIME_VIDEO = "video/mp4"
        const val MOTIVO_CORTO = 48
        /**
         * Uses variables from MatchState, the same names the scoreboard log reads.
         */
        const val PLANTILLA_MARCADOR =
            "{local} {marcador_local} - {marcador_visitante} {visitante} \u00b7 {reloj} \u00b7 {periodo}"
        /**
         * 20 tries at 100 ms: about two seconds of waiting for the surface.
         */
        const val PREVIEW_ATTEMPTS = 20
        const val PREVIEW_RETRY_MS = 100L
        /**
         * How many of the last seconds a replay sheet opens on.
         */
        const val SEGUNDOS_QUE_ABRE_LA_REPETICION = 10
        /**
         * The scoreboard's tag, kept out of restored items and out of stream texts.
         */
        const val TAG_MARCADOR = "marcador"
        const val TAG_PREVIA = "ESTUDIO-PREVIA"
        /**
         * Interval of the new-material watcher.
         */
        private const val TIC_DEL_MATERIAL_NUEVO_MS = 1000L
    }
}
