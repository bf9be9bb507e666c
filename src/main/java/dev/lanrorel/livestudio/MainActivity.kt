/*
 * Hosts the studio screen: a camera preview view, a view layer above it that Estudio draws into,
 * and a Compose layer mounted over both by CapaComposeSobreLaPrevia. The activity keeps only UI
 * state: the scene panel, zoom, a missing camera permission, and the broken-address and go-live
 * dialogs. Every user action goes to Estudio through one lazily built AccionesDeEstudio. onCreate
 * must create Estudio and apply the saved shape before attaching the camera, and camera and
 * microphone permissions must be granted before preparar runs. Lifecycle callbacks pass
 * foreground, background, rotation and teardown on to Estudio.
 */
package dev.lanrorel.livestudio

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.os.Bundle
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.Toast
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import androidx.core.content.ContextCompat
import com.pedro.library.view.OpenGlView
import dev.lanrorel.livestudio.estudio.DecisionDeLaForma
import dev.lanrorel.livestudio.estudio.DestinoDelBack
import dev.lanrorel.livestudio.estudio.Estudio
import dev.lanrorel.livestudio.estudio.queHaceElBack
import dev.lanrorel.livestudio.streaming.StreamingService
import dev.lanrorel.livestudio.ui.OrientacionGuardada
import dev.lanrorel.livestudio.ui.PosicionDelPanelGuardada
import dev.lanrorel.livestudio.ui.estudio.AccionesDeEstudio
import dev.lanrorel.livestudio.ui.estudio.CapaComposeSobreLaPrevia
import dev.lanrorel.livestudio.ui.estudio.DialogoDeDireccionInvalida
import dev.lanrorel.livestudio.ui.estudio.DialogoDeSalidaAlAire
import dev.lanrorel.livestudio.ui.estudio.EstudioPantalla
import dev.lanrorel.livestudio.ui.estudio.LocalEstadoDelAire
import dev.lanrorel.livestudio.ui.estudio.ModeloEstudio
import dev.lanrorel.livestudio.ui.estudio.RegresoAlArmado

/**
 * El estudio: la previa de la cámara, la capa de lo que sale al aire encima y la consola del
 * estudio sobre todo. Todo lo lee [Estudio] de lo guardado, así que no lleva extras.
 */
class MainActivity : ComponentActivity() {

    /**
     * Lazy because getString and getSharedPreferences need the activity context, which is not
     * ready while fields are initialised.
     */
    private val prefs by lazy { getSharedPreferences(getString(R.string.prefs_name), MODE_PRIVATE) }
    /**
     * Reads and writes the dragged position of the panel in the same preferences; EstudioPantalla
     * only receives its leer and guardar as callbacks.
     */
    private val posicionDelPanel by lazy { PosicionDelPanelGuardada(prefs, this) }

    /**
     * Assigned first thing in onCreate; acciones and the stop receiver both dereference it, so
     * neither may run before then.
     */
    private lateinit var estudio: Estudio
    /**
     * Null until onCreate mounts the layer; onDestroy releases it through a null-safe call.
     */
    private var capa: CapaComposeSobreLaPrevia? = null

    /**
     * Compose-observable state: changing any of these three recomposes Pantalla, which packs them
     * into ModeloEstudio.
     */
    private var panelEscenasAbierto by mutableStateOf(false)
    private var zoomAbierto by mutableStateOf(false)
    private var faltaPermisoDeCamara by mutableStateOf(false)

    /** Salir al aire: la dirección rota que se avisa (nombre y motivo), o la confirmación pendiente. */
    private var direccionRota by mutableStateOf<Pair<String, String>?>(null)
    /**
     * Set only by publicar, and only when no broken address was found; either dialog button clears
     * it.
     */
    private var preguntandoSiSalir by mutableStateOf(false)

    /**
     * Registered as a field because the Activity Result API requires registration before the
     * activity starts. The grant map is ignored, and alTenerLosPermisos checks the permissions
     * again itself.
     */
    private val pedirPermisos =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { alTenerLosPermisos() }

    /** El botón "Detener" de la notificación. */
    private val alPedirQueSeDetenga =
        object : BroadcastReceiver() {
            // Runs on the main thread; estudio is already set, because the receiver is registered
            // in onCreate after the assignment.
            override fun onReceive(context: Context, intent: Intent) = estudio.detener()
        }

    /**
     * First used from Pantalla, after onCreate has set estudio. Bound references such as
     * estudio::cambiarEscena capture that instance when this block runs, so they must not be built
     * earlier.
     */
    private val acciones by lazy {
        AccionesDeEstudio(
            alPublicar = ::publicar,
            alAlternarPanelDeEscenas = { panelEscenasAbierto = !panelEscenasAbierto },
            alCerrarPanelDeEscenas = { panelEscenasAbierto = false },
            alElegirEscena = estudio::cambiarEscena,
            alSumarGol = estudio::sumarGol,
            alRestarGol = estudio::restarGol,
            alCorrerODetenerElReloj = estudio::alternarReloj,
            alElegirPeriodo = estudio::elegirPeriodo,
            alFijarElTiempo = estudio::fijarReloj,
            alPararLaEmision = estudio::detener,
            alAlternarMicro = estudio::alternarMicro,
            alCambiarOrientacion = ::cambiarOrientacion,
            alAlternarZoom = { zoomAbierto = !zoomAbierto },
            alFijarZoom = estudio::fijarZoom,
            alAbrirLaRepeticion = { estudio.alAbrirLaRepeticion() },
            alCambiarLaRepeticion = { estudio.alCambiarLaRepeticion(it) },
            alCerrarLaRepeticion = { estudio.alCerrarLaRepeticion() },
            alActualizarLaRepeticion = { estudio.alActualizarLaRepeticion() },
            alEmitirLaRepeticion = { estudio.alEmitirLaRepeticion(it) },
            alVolverAlVivo = estudio::alVolverAlVivo,
            alAvanzarElAire = estudio::alAvanzarElAire,
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before anything else because the shape, the views and the back handler all read
        // it.
        estudio = Estudio(this)
        // The saved shape and quality reach the camera before it opens; the window follows the
        // shape, now and when a deferred one is applied.
        val forma = estudio.orientacion()
        // For example, a saved horizontal shape requests SENSOR_LANDSCAPE here, before any view is
        // attached.
        girarLaVentana(forma.esHorizontal)
        estudio.fijarOrientacion(forma)
        // Invoked by Estudio when a deferred shape is finally applied, so the window turns then
        // and not in cambiarOrientacion.
        estudio.alCambiarLaFormaDelCuadro = { girarLaVentana(it.esHorizontal) }

        val previa = OpenGlView(this).apply { contentDescription = getString(R.string.preview_label) }
        val sobre = FrameLayout(this).apply { contentDescription = getString(R.string.overlay_layer_label) }
        val raiz = FrameLayout(this)
        // The overlay is added after the preview, so it is drawn above it; both fill the root.
        raiz.addView(previa, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        raiz.addView(sobre, FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setContentView(raiz)
        // Camera and overlay are attached before the Compose layer mounts, and that layer also
        // takes the preview view.
        estudio.adjuntarCamara(previa)
        estudio.attachOverlay(sobre)
        // Pantalla is the composed content; keeping the reference lets onDestroy release the
        // layer.
        capa = CapaComposeSobreLaPrevia(raiz, previa) { Pantalla() }.also { it.montar() }

        // Passing this as lifecycle owner means the callback only takes part while the activity is
        // at least started.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // queHaceElBack maps two flags, whether a replay sheet is open and whether the
                    // studio is on air, to one of three destinations.
                    when (queHaceElBack(estudio.hayHojaDeRepeticion(), estudio.estaSaliendo())) {
                        DestinoDelBack.CERRAR_LA_HOJA -> estudio.cerrarLaHojaDeRepeticion()
                        // On air, back only hides the studio: the stream goes on.
                        DestinoDelBack.AL_FONDO -> {
                            // Passing true moves the whole task back even when this activity is
                            // not its root.
                            moveTaskToBack(true)
                            Toast.makeText(this@MainActivity, R.string.emision_sigue_al_aire, Toast.LENGTH_SHORT).show()
                        }
                        DestinoDelBack.SALIR -> finish()
                    }
                }
            },
        )
        // RECEIVER_NOT_EXPORTED limits the stop action to broadcasts from inside this app;
        // onDestroy unregisters it.
        ContextCompat.registerReceiver(
            this,
            alPedirQueSeDetenga,
            IntentFilter(StreamingService.ACTION_STOP_REQUESTED),
            ContextCompat.RECEIVER_NOT_EXPORTED,
        )

        // With nothing missing, the camera is prepared at once. Otherwise the request callback
        // decides, so preparar never runs without both permissions.
        val faltan = permisosQueFaltan()
        if (faltan.isEmpty()) estudio.preparar() else pedirPermisos.launch(faltan)
    }

    @Composable
    private fun Pantalla() {
        // collectAsState without an initial value takes a StateFlow, so the screen starts from the
        // current state and recomposes on each new one.
        val estado by estudio.estado.collectAsState()
        // Provided as a composition local so nested composables can read the on-air state without
        // it being passed down.
        CompositionLocalProvider(LocalEstadoDelAire provides estado.estadoDelAire) {
            EstudioPantalla(
                modelo = ModeloEstudio(estado, panelEscenasAbierto, zoomAbierto, faltaPermisoDeCamara),
                acciones = acciones,
                leerPosicion = posicionDelPanel::leer,
                guardarPosicion = posicionDelPanel::guardar,
            )
            // Shown while publicar has found a broken address. Reviewing clears it and opens the
            // setup flow through RegresoAlArmado; cancelling only clears it.
            direccionRota?.let { (nombre, motivo) ->
                DialogoDeDireccionInvalida(
                    cuerpo = stringResource(R.string.emision_direccion_invalida, nombre, motivo),
                    alRevisar = {
                        direccionRota = null
                        RegresoAlArmado.abrir(this)
                    },
                    alCancelar = { direccionRota = null },
                )
            }
            // Only confirming calls estudio.publicar; cancelling just hides the dialog.
            if (preguntandoSiSalir) {
                DialogoDeSalidaAlAire(
                    alSalir = {
                        preguntandoSiSalir = false
                        estudio.publicar()
                    },
                    alCancelar = { preguntandoSiSalir = false },
                )
            }
        }
    }

    /**
     * Returns the ungranted subset of CAMERA and RECORD_AUDIO, in that order; an empty array means
     * both are granted.
     */
    private fun permisosQueFaltan(): Array<String> =
        arrayOf(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO)
            .filter { ContextCompat.checkSelfPermission(this, it) != PackageManager.PERMISSION_GRANTED }
            .toTypedArray()

    /** Con los dos permisos se abre la cámara; si falta uno, se dice cuál. */
    private fun alTenerLosPermisos() {
        val faltan = permisosQueFaltan()
        // Recomputed on every result, so a later grant clears the missing-camera state on screen.
        faltaPermisoDeCamara = Manifest.permission.CAMERA in faltan
        // Example: camera granted but microphone denied gives faltan = [RECORD_AUDIO]. The second
        // branch then reports the microphone error, and preparar does not run.
        when {
            faltaPermisoDeCamara -> estudio.reportarFalloDePermiso(getString(R.string.error_camera_permission))
            faltan.isNotEmpty() -> estudio.reportarFalloDePermiso(getString(R.string.error_mic_permission))
            else -> estudio.preparar()
        }
    }

    /**
     * Sin permisos se vuelven a pedir; con ellos, una dirección rota se avisa antes y, si no hay
     * ninguna, se confirma la salida al aire.
     */
    private fun publicar() {
        // Checked again because a permission can be revoked after onCreate. The request callback
        // goes to alTenerLosPermisos, not back here, so publishing needs another tap.
        val faltan = permisosQueFaltan()
        if (faltan.isNotEmpty()) {
            pedirPermisos.launch(faltan)
            return
        }
        // Null means no broken address; a Pair supplies the name and the reason for the dialog
        // text.
        direccionRota = estudio.direccionRota()
        if (direccionRota == null) preguntandoSiSalir = true
    }

    /** Pasa el cuadro a la otra forma; al aire no cambia, y con una repetición al aire espera. */
    private fun cambiarOrientacion() {
        val nueva = estudio.orientacionDelCuadro().laOtra
        // NADA returns before anything is saved. DIFERIR leaves the window to the
        // alCambiarLaFormaDelCuadro callback, and both immediate cases turn the window now.
        when (estudio.alCambiarOrientacion(nueva)) {
            DecisionDeLaForma.NADA -> return
            // The window turns when the deferred shape is applied, through alCambiarLaFormaDelCuadro.
            DecisionDeLaForma.DIFERIR -> Unit
            DecisionDeLaForma.REHACER_AHORA, DecisionDeLaForma.APLICAR_SIN_PREPARAR -> girarLaVentana(nueva.esHorizontal)
        }
        // Reached for every decision except NADA, including a deferred one.
        OrientacionGuardada(prefs, this).guardar(nueva)
    }

    /** Pide la orientación por sensor, horizontal o vertical, solo si el pedido cambia. */
    private fun girarLaVentana(horizontal: Boolean) {
        val pedida =
            if (horizontal) ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE else ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
        // Assigning requestedOrientation can cause a configuration change, so it is written only
        // when the requested value differs.
        if (requestedOrientation != pedida) requestedOrientation = pedida
    }

    override fun onStart() {
        super.onStart()
        // Estudio hears about the foreground first; the view is reattached only when a preview
        // exists.
        estudio.alPrimerPlano()
        if (estudio.tienePreview()) estudio.volverALaVista()
    }

    override fun onStop() {
        // On air the encoder keeps going without the view.
        if (estudio.estaSaliendo()) estudio.dejarLaVista()
        // Runs whether or not the studio is on air, after dejarLaVista has detached the view in
        // the on-air case.
        estudio.alFondo()
        super.onStop()
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Reached for configuration changes the activity handles itself, so Estudio rebuilds after
        // a rotation without the activity being recreated.
        estudio.rehacerTrasElGiro()
    }

    override fun onDestroy() {
        // Unregistered first so a stop broadcast cannot reach estudio after soltar; the Compose
        // layer is released before the studio it draws.
        unregisterReceiver(alPedirQueSeDetenga)
        capa?.soltar()
        estudio.soltar()
        super.onDestroy()
    }
}
