package dev.lanrorel.livestudio.streaming

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.RectF
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import com.pedro.common.ConnectChecker
import com.pedro.library.generic.GenericStream
import com.pedro.library.util.streamclient.GenericStreamClient
import com.pedro.library.view.OpenGlView
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AjusteDeVideo
import dev.lanrorel.livestudio.core.AumentosDeZoom
import dev.lanrorel.livestudio.core.CajaDelCuadro
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.core.LenteFisico
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.OverlayAnchor
import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.core.PoliticaTermica
import dev.lanrorel.livestudio.core.Salida
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.estudio.AnilloDeSegmentos
import dev.lanrorel.livestudio.estudio.Toma
import dev.lanrorel.livestudio.ui.EscenaAlAire
import dev.lanrorel.livestudio.ui.OverlayCompose
import dev.lanrorel.livestudio.ui.PlacaCompose
import dev.lanrorel.livestudio.ui.estudio.Fragmento
import dev.lanrorel.livestudio.ui.estudio.TramoDeLaPrevia
import java.io.File
import java.io.FileDescriptor
import kotlinx.coroutines.withContext

/**
 * Pasa las tomas al reloj de la previa, que arranca en [pisoMs].
 */
fun tomasEnElRelojDeLaHoja(
    tomas: List<Toma>,
    pisoMs: Long,
): List<TramoDeLaPrevia> =
    tomas.map { toma ->
        TramoDeLaPrevia(
            toma.segmento.nombre,
            toma.desdeMs - pisoMs,
            toma.hastaMs - pisoMs,
            toma.desdeMs - toma.segmento.desdeMs,
        )
        // se descartan los tramos sin largo
    }.filter { it.hastaMs > it.desdeMs }

/**
 * La emisión del estudio: la cámara y el encoder, una salida por destino, la grabación y el
 * buffer de la repetición.
 *
 * El estado de cada salida sale de los avisos de su cliente: una salida está al aire solo cuando
 * su cliente lo dice. Mientras se emite o se graba, el encoder queda en segmentos que alimentan
 * el anillo de la repetición y, al terminar, la grabación.
 *
 * Crearlo no abre la cámara ni la red: eso pasa en [prepare] y [start].
 */
class LivePublisher(contexto: Context) : MotorDeFuentes {
    private val app = contexto.applicationContext
    private val principal = Handler(Looper.getMainLooper())

    private var stream: GenericStream? = null
    private var vista: OpenGlView? = null
    private var calidad = CalidadDeVideo.POR_DEFECTO
    private var tamanoAceptado: Pair<Int, Int>? = null
    private var bitrateAceptado = 0
    private var silenciado = false

    /** La forma del cuadro; se aplica en el próximo [prepare]. */
    var orientacion: Orientacion = Orientacion.POR_DEFECTO

    private val medida = MedidaDeLaPrevia { ancho, alto -> stream?.setPreviewResolution(ancho, alto) }
    private val guardia = GuardiaTermico(app) { estado ->
        stream?.setVideoBitrateOnFly(PoliticaTermica.bitratePara(bitrateAceptado, estado))
    }

    private val programador = ProgramadorDeHilos("aire")
    private val maquina = MaquinaDelAire(this, programador)
    private val contadores = ContadoresDeLaRepeticion(SystemClock::elapsedRealtime)
    private var muestraDesde = 0L
    private var fpsDeLaRepeticion: Int? = null

    private var alFallar: (String, FalloDeEmision, String?) -> Unit = { _, _, _ -> }
    private var alConectar: () -> Unit = {}
    private var alVolverLaCamara: () -> Unit = {}

    // Las salidas y su sesión: los avisos de una sesión vieja se descartan.
    private val salidas = mutableListOf<SalidaEnCurso>()
    private var sesion = 0
    private var inicioAlAire: Long? = null
    private var bitrateBps: Long? = null

    private val capas = mutableMapOf<String, Capa>()
    private var placa: PlacaPedida? = null
    private var textos: List<StreamText> = emptyList()

    // Segments: files cut by the encoder while sending, on one clock with the goals.
    private val candado = Any()
    private val carpetaDeSegmentos = File(app.cacheDir, "segmentos")
    private val cortes = ProgramadorDeHilos("cortes")
    private val escuchaDeSegmentos = EscuchaDeSegmentos()
    @Volatile private var anillo = nuevoAnillo()
    private var anilloUsado = false
    private var segmentoAbierto: String? = null
    private var numeroDeSegmento = 0
    private var grabacion: Grabacion? = null

    /** Una imagen sobre el video: su área en fracciones de la salida y su opacidad. */
    private class Capa(val cuadro: Bitmap, val area: RectF, val opacidad: Float)

    /** La grabación del partido: dónde va y los segmentos que la forman. */
    private class Grabacion(val destino: FileDescriptor, val cortes: MutableList<String> = mutableListOf())

    var isStreaming: Boolean = false
        private set
    val isRecording: Boolean get() = synchronized(candado) { grabacion != null }
    val isSending: Boolean get() = isStreaming || isRecording
    val hasPreview: Boolean get() = stream != null
    val rendersThroughTheView: Boolean get() = stream?.isOnPreview == true

    /** La previa compone: por la vista, o fuera de ella mientras el encoder sigue. */
    val previaViva: Boolean get() = rendersThroughTheView || (hasPreview && isSending)
    val algunaAlAire: Boolean get() = salidas.any { it.estado == EstadoConexion.AL_AIRE }
    val estuvoAlAire: Boolean get() = salidas.any { it.estuvoAlAire }
    val saleLaCamara: Boolean get() = maquina.fuente == FuenteDelAire.CAMARA

    val tamanoDeSalida: CajaDelCuadro
        get() = (tamanoAceptado ?: AjusteDeVideo.tamanoNominal(calidad, orientacion))
            .let { (ancho, alto) -> CajaDelCuadro(ancho, alto) }

    var zoomDelEquipo: ZoomDelEquipo = ZoomDelEquipo()
        private set

    /** Las salidas de la emisión en curso; sin emisión, ninguna (las terminadas quedan en [publicacionesTerminadas]). */
    val estados: List<Salida>
        get() = if (isStreaming) salidas.map { Salida(it.nombre, it.estado, it.enlace) } else emptyList()
    val publicacionesTerminadas: List<String>
        get() = salidas.filter { it.publicacionTerminada }.map { it.nombre }

    val saludDeLaEmision: SaludDeLaEmision
        get() = SaludDeLaEmision(
            inicioAlAire?.let { (SystemClock.elapsedRealtime() - it) / 1000 } ?: 0,
            bitrateBps,
            fpsDeLaRepeticion(),
        )

    fun setAlFallarUnaSalida(cb: (nombre: String, fallo: FalloDeEmision, motivo: String?) -> Unit) {
        alFallar = cb
    }

    fun setAlConectarUnaSalida(cb: () -> Unit) {
        alConectar = cb
    }

    fun setAlVolverLaCamara(cb: () -> Unit) {
        alVolverLaCamara = cb
    }

    // -- Cámara y previa -------------------------------------------

    /** Abre la cámara con la calidad y la forma elegidas y compone la previa en [vista]. */
    fun prepare(vista: OpenGlView) {
        val nuevo = stream ?: GenericStream(app)
        // The nominal size first; a size the encoder refuses steps down to the next one.
        val tamano = AjusteDeVideo.tamanosDeSalida(calidad, orientacion).firstOrNull { (ancho, alto) ->
            nuevo.prepareVideo(ancho, alto, calidad.bitratePara(ancho, alto))
        } ?: throw IllegalStateException("el encoder no acepta el video ${calidad.name.lowercase()}")
        if (!nuevo.prepareAudio(MUESTREO_DE_AUDIO, true, BITRATE_DE_AUDIO)) {
            throw IllegalStateException("el micrófono no se pudo preparar")
        }
        if (silenciado) nuevo.disableAudio() else nuevo.enableAudio()
        nuevo.startPreview(vista)
        stream = nuevo
        this.vista = vista
        tamanoAceptado = tamano
        bitrateAceptado = calidad.bitratePara(tamano.first, tamano.second)
        medida.olvidar()
        zoomDelEquipo = zoomDeLaCamara()
        // The plate is drawn again at the size now accepted; the other layers go as they are.
        placa?.let { pedida -> ponerCapa("placa", runCatching { placaBitmap(pedida.placa, pedida.escena) }.getOrNull(), CUADRO_ENTERO) }
        capas.forEach { (clave, capa) -> nuevo.setOverlay(clave, capa.cuadro, capa.area, capa.opacidad) }
        // The test source goes on air instead of the camera, looping.
        fuenteDePrueba?.let { maquina.dejarElArchivoAlAire(Tramo(it, 0, Long.MAX_VALUE), enBucle = true) }
    }

    fun composeThroughTheView() {
        val v = vista ?: return
        stream?.startPreview(v)
    }

    fun composeWithoutTheView() {
        stream?.stopPreview()
    }

    /** Suelta todo sin guardar: las salidas quedan fuera y la grabación se descarta. */
    fun releaseNow() {
        detenerLasSalidas()
        terminarLosSegmentos()
        val descartada = synchronized(candado) { grabacion.also { grabacion = null } }
        descartada?.let { borrarLosQueNoEstanEnElAnillo(it.cortes) }
        stream?.release()
        stream = null
        tamanoAceptado = null
        maquina.olvidarElAire()
        guardia.apagar()
    }

    fun reMedirLaPrevia(ancho: Int, alto: Int): Boolean = medida.alCambiarElTamano(ancho, alto)

    fun setCalidad(c: CalidadDeVideo) {
        calidad = c
    }

    /** Silencia o devuelve el micrófono; devuelve lo que quedó en vigor. */
    fun silenciarMicro(silenciar: Boolean): Boolean {
        silenciado = silenciar
        stream?.let { if (silenciar) it.disableAudio() else it.enableAudio() }
        return silenciado
    }

    fun fijarZoom(aumento: Float): ZoomDelEquipo {
        val zoom = zoomDelEquipo
        if (!zoom.ofrecido) return zoom
        val acotado = aumento.coerceIn(zoom.minimo, zoom.maximo)
        stream?.setZoom(acotado)
        zoomDelEquipo = zoom.copy(actual = acotado)
        return zoomDelEquipo
    }

    /** El zoom de la cámara trasera: su rango y los aumentos de sus lentes. */
    private fun zoomDeLaCamara(): ZoomDelEquipo = runCatching {
        val camaras = app.getSystemService(CameraManager::class.java) ?: return ZoomDelEquipo()
        val id = camaras.cameraIdList.firstOrNull {
            camaras.getCameraCharacteristics(it).get(CameraCharacteristics.LENS_FACING) ==
                CameraCharacteristics.LENS_FACING_BACK
        } ?: return ZoomDelEquipo()
        val datos = camaras.getCameraCharacteristics(id)
        val rango = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) datos.get(CameraCharacteristics.CONTROL_ZOOM_RATIO_RANGE) else null
        val minimo = rango?.lower ?: ZoomDelEquipo.SIN_ZOOM
        val maximo = rango?.upper
            ?: datos.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM)
            ?: return ZoomDelEquipo()
        val principal = lenteDe(datos) ?: return ZoomDelEquipo(minimo, maximo)
        val fisicas = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) datos.physicalCameraIds else emptySet()
        val lentes = fisicas.mapNotNull { lenteDe(camaras.getCameraCharacteristics(it)) }
        ZoomDelEquipo(
            minimo,
            maximo,
            ZoomDelEquipo.SIN_ZOOM.coerceIn(minimo, maximo),
            AumentosDeZoom.aumentosOfrecibles(minimo, maximo, AumentosDeZoom.ratiosRelativos(lentes, principal)),
        )
    }.getOrElse { ZoomDelEquipo() }

    private fun lenteDe(datos: CameraCharacteristics): LenteFisico? {
        val focal = datos.get(CameraCharacteristics.LENS_INFO_AVAILABLE_FOCAL_LENGTHS)?.firstOrNull() ?: return null
        val sensor = datos.get(CameraCharacteristics.SENSOR_INFO_PHYSICAL_SIZE) ?: return null
        return LenteFisico(focal, sensor.width, sensor.height)
    }

    // -- Salidas ---------------------------------------------------

    /** Aparta las salidas cuya publicación ya terminó: esas no se vuelven a arrancar. */
    fun separarTerminadas(pedidas: List<SalidaEmision>): Pair<List<SalidaEmision>, List<SalidaEmision>> =
        pedidas.partition { pedida ->
            salidas.none { it.publicacionTerminada && (it.nombre == pedida.nombre || it.endpoint == pedida.endpoint) }
        }

    /** Arranca una salida por destino; quedan conectando hasta que su cliente avise. */
    fun start(salidas: List<SalidaEmision>, vista: OpenGlView) {
        if (!hasPreview) prepare(vista)
        detenerLasSalidas()
        val esta = sesion
        // The ended ones stay listed, so they are not started again.
        this.salidas.retainAll { it.publicacionTerminada }
        salidas.forEach { pedida ->
            val salida = SalidaEnCurso(pedida.nombre, pedida.endpoint, pedida.enlace)
            val cliente = GenericStreamClient(oyenteDe(salida, esta))
            salida.cliente = cliente
            this.salidas += salida
            cliente.connect(pedida.endpoint.url)
        }
        isStreaming = true
        inicioAlAire = null
        bitrateBps = null
        empezarLosSegmentos()
        guardia.encender()
    }

    /** Los avisos del cliente de [salida], pasados al hilo principal. */
    private fun oyenteDe(salida: SalidaEnCurso, esta: Int): ConnectChecker =
        object : ConnectChecker by ConectorDeRelleno() {
            override fun onConnectionSuccess() = enLaSesion(esta) {
                salida.conexionEstablecida()
                if (inicioAlAire == null) inicioAlAire = SystemClock.elapsedRealtime()
                alConectar()
            }

            override fun onConnectionFailed(reason: String) = enLaSesion(esta) { alFallarLaSalida(salida, reason, esta) }

            override fun onAuthError() = enLaSesion(esta) { alFallarLaSalida(salida, "auth error", esta) }

            override fun onDisconnect() = enLaSesion(esta) { salida.desconectada() }

            override fun onNewBitrate(bitrate: Long) = enLaSesion(esta) { bitrateBps = bitrate }
        }

    private fun enLaSesion(esta: Int, accion: () -> Unit) {
        principal.post { if (esta == sesion) accion() }
    }

    private fun alFallarLaSalida(salida: SalidaEnCurso, motivo: String, esta: Int) {
        val fallo = salida.fallo(motivo)
        alFallar(salida.nombre, fallo, salida.motivo)
        // An ended publication is not retried; any other failure reconnects after a pause.
        if (!salida.reintenta) return
        salida.reintentando(motivo)
        principal.postDelayed({
            if (esta == sesion) (salida.cliente as? GenericStreamClient)?.connect(salida.endpoint.url)
        }, REINTENTO_MS)
    }

    private fun detenerLasSalidas() {
        sesion++
        salidas.forEach { salida ->
            (salida.cliente as? GenericStreamClient)?.disconnect()
            if (!salida.publicacionTerminada) salida.desconectada()
        }
        isStreaming = false
        inicioAlAire = null
        guardia.apagar()
    }

    /** Corta las salidas y la grabación; devuelve si la grabación quedó guardada (o no había). */
    fun stop(): Boolean {
        detenerLasSalidas()
        maquina.volverAlVivo()
        return stopRecord()
    }

    /** Termina la grabación y la une en su archivo; devuelve si entró, o true si no había. */
    fun stopRecord(): Boolean {
        if (isStreaming) cerrarElSegmentoAbierto() else terminarLosSegmentos()
        val terminada = synchronized(candado) { grabacion.also { grabacion = null } } ?: return true
        val resultado = ConcatenadorDeSegmentos().concatenar(
            terminada.cortes.map { ConcatenadorDeSegmentos.Corte(it) },
            terminada.destino,
        )
        resultado.fallo?.let { Log.w(TAG, "grabacion: $it") }
        resultado.advertencia?.let { Log.w(TAG, "grabacion: $it") }
        borrarLosQueNoEstanEnElAnillo(terminada.cortes)
        return resultado.entro
    }

    /** Suelta todo, cerrando y guardando la grabación. */
    fun cerrarYGuardar(): Boolean {
        val guardado = stop()
        releaseNow()
        return guardado
    }

    // -- Grabación y segmentos -------------------------------------

    /** Graba el partido en [fd]; sin salidas, el encoder arranca solo para grabar. */
    fun startRecord(fd: FileDescriptor) {
        if (!hasPreview) throw IllegalStateException(app.getString(R.string.emision_sin_previa))
        // The recording starts with a fresh segment, so nothing from before it gets in.
        if (!cerrarElSegmentoAbierto()) empezarLosSegmentos()
        synchronized(candado) { grabacion = Grabacion(fd) }
    }

    private fun nuevoAnillo() = AnilloDeSegmentos(AnilloDeSegmentos.LARGO_POR_DEFECTO_MS) { segmento ->
        // A segment the recording still needs stays on disk until the recording is joined.
        val loUsaLaGrabacion = synchronized(candado) { grabacion?.cortes?.contains(segmento.nombre) == true }
        if (!loUsaLaGrabacion) File(segmento.nombre).delete()
    }

    private fun empezarLosSegmentos() = synchronized(candado) {
        if (segmentoAbierto != null) return
        val s = stream ?: return
        // Each run of segments starts a buffer of its own: the ring's open mark can't span a gap.
        if (anilloUsado) {
            anillo.segmentos().forEach { File(it.nombre).delete() }
            anillo = nuevoAnillo()
        }
        anilloUsado = true
        val ruta = abrirSegmento(s)
        // The first cut only marks the start.
        anillo.cerrarSegmento(ahora(), ruta)
        programarCorte()
    }

    private fun abrirSegmento(s: GenericStream): String {
        carpetaDeSegmentos.mkdirs()
        val ruta = File(carpetaDeSegmentos, "segmento-${++numeroDeSegmento}.mp4").path
        s.startRecord(ruta, escuchaDeSegmentos)
        segmentoAbierto = ruta
        return ruta
    }

    private fun programarCorte() {
        cortes.en(LARGO_DEL_SEGMENTO_MS) {
            if (cerrarElSegmentoAbierto()) programarCorte()
        }
    }

    /** Cierra el segmento en curso, lo pasa al anillo y abre el siguiente. */
    fun cerrarElSegmentoAbierto(): Boolean = synchronized(candado) {
        val ruta = segmentoAbierto ?: return false
        val s = stream ?: return false
        s.stopRecord()
        anillo.cerrarSegmento(ahora(), ruta)
        grabacion?.cortes?.add(ruta)
        abrirSegmento(s)
        true
    }

    private fun terminarLosSegmentos() {
        cortes.cancelarTodo()
        synchronized(candado) {
            val ruta = segmentoAbierto ?: return
            stream?.stopRecord()
            anillo.cerrarSegmento(ahora(), ruta)
            grabacion?.cortes?.add(ruta)
            segmentoAbierto = null
        }
    }

    private fun borrarLosQueNoEstanEnElAnillo(rutas: List<String>) {
        val enElAnillo = anillo.segmentos().map { it.nombre }.toSet()
        rutas.filter { it !in enElAnillo }.forEach { File(it).delete() }
    }

    // -- Repetición ------------------------------------------------

    fun retenerElBuffer() = anillo.retener()

    // Under the lock: releasing may discard segments, and that asks for the lock too.
    fun soltarElBuffer() = synchronized(candado) { anillo.soltar(ahora()) }

    fun fronteraDeLaRepeticion(): Long? = anillo.fronteraMs()

    /** Lo que hay en el buffer en el reloj de la hoja (0..largo, con la frontera al final). */
    fun disponibleParaLaRepeticion(fronteraMs: Long): LongRange? {
        val primero = anillo.segmentos().firstOrNull() ?: return null
        val largo = anillo.largoMs
        return (primero.desdeMs - (fronteraMs - largo)).coerceIn(0, largo)..largo
    }

    fun golesDeLaRepeticion(fronteraMs: Long): List<Long> {
        val piso = fronteraMs - anillo.largoMs
        return anillo.golesVigentes(fronteraMs).map { it - piso }
    }

    fun tomasPara(f: Fragmento, fronteraMs: Long): List<Toma> {
        val piso = fronteraMs - anillo.largoMs
        return anillo.tomasPara(Fragmento(f.inicioMs + piso, f.finMs + piso))
    }

    fun tramosDeLaPrevia(f: Fragmento, fronteraMs: Long): List<TramoDeLaPrevia> =
        tomasEnElRelojDeLaHoja(tomasPara(f, fronteraMs), fronteraMs - anillo.largoMs)

    /** Anota un gol en el buffer, en el mismo reloj que los cortes. */
    fun marcarGol(enMs: Long = ahora()) = anillo.marcarGol(enMs)

    /** Manda las tomas al aire una tras otra; al terminar vuelve la cámara. */
    suspend fun emitirLaRepeticion(tomas: List<Toma>): Boolean = withContext(programador.despachador) {
        maquina.emitir(
            tomas.map { Tramo(it.segmento.nombre, it.desdeMs - it.segmento.desdeMs, it.hastaMs - it.segmento.desdeMs) },
        )
    }

    suspend fun volverAlVivo() {
        withContext(programador.despachador) { maquina.volverAlVivo() }
    }

    override fun ponerArchivo(ruta: String, desdeMs: Long, enBucle: Boolean) {
        val s = stream ?: throw IllegalStateException("la cámara no está abierta")
        synchronized(candado) { s.changeVideoSourceToFile(ruta, desdeMs, enBucle) }
        contadores.arrancar()
        muestraDesde = SystemClock.elapsedRealtime()
    }

    override fun ponerCamara() {
        synchronized(candado) { stream?.changeVideoSourceToCamera() }
        principal.post { alVolverLaCamara() }
    }

    override fun informarFallo(detalle: String) {
        Log.w(TAG, detalle)
    }

    /** Los cuadros por segundo del clip al aire, contados a lo sumo una vez por segundo. */
    private fun fpsDeLaRepeticion(): Int? {
        if (maquina.fuente != FuenteDelAire.ARCHIVO) return null
        val ahora = SystemClock.elapsedRealtime()
        if (ahora - muestraDesde >= 1000L) {
            contadores.muestra(ahora)?.let { fpsDeLaRepeticion = it.codificadosPorSegundo }
            muestraDesde = ahora
        }
        return fpsDeLaRepeticion
    }

    // -- Capas sobre el video --------------------------------------

    fun setCarrusel(cuadro: Bitmap?, lugar: LugarEnElCuadro?, opacidad: Float) =
        ponerCapa("carrusel", cuadro, lugar?.let(::areaDe), opacidad)

    fun setMarcador(cuadro: Bitmap?, lugar: LugarEnElCuadro?, opacidad: Float) =
        ponerCapa("marcador", cuadro, lugar?.let(::areaDe), opacidad)

    /** El área del [lugar] en fracciones de la salida. */
    private fun areaDe(lugar: LugarEnElCuadro) = RectF(lugar.x, lugar.y, lugar.x + lugar.ancho, lugar.y + lugar.alto)

    fun setBadgeDeRepeticion(badge: Bitmap?) = ponerCapa("badge", badge, CUADRO_ENTERO)

    /** La placa de la escena, dibujada al tamaño de la salida; sin placa, se saca. */
    fun setPlaca(placa: Placa?, escena: EscenaAlAire) {
        this.placa = PlacaPedida.de(placa, escena)
        val dibujo = placa?.let { runCatching { placaBitmap(it, escena) }.getOrNull() }
        ponerCapa("placa", dibujo, CUADRO_ENTERO)
    }

    /** Un cuadro ya compuesto de la placa (un deslizamiento) con la escena que entra. */
    fun setPlacaCompuesta(cuadro: Bitmap, escena: EscenaAlAire) {
        placa = placa?.conLaEscena(escena)
        ponerCapa("placa", cuadro, CUADRO_ENTERO)
    }

    fun placaBitmap(placa: Placa, escena: EscenaAlAire): Bitmap? {
        val cuadro = tamanoDeSalida
        return PlacaCompose.bitmap(app, placa, cuadro.ancho, cuadro.alto, escena = escena)
    }

    fun setStreamTexts(textos: List<StreamText>) {
        this.textos.indices.forEach { ponerCapa("texto-$it", null, null) }
        this.textos = textos
        textos.forEachIndexed { i, texto ->
            val dibujo = runCatching { OverlayCompose.bitmapTexto(app, texto.text) }.getOrNull()
            ponerCapa("texto-$i", dibujo, dibujo?.let { areaDelAncla(texto.anchor, it) })
        }
    }

    fun setStreamImage(imagen: Bitmap?, ancla: OverlayAnchor?) =
        ponerCapa("imagen", imagen, imagen?.let { areaDelAncla(ancla ?: OverlayAnchor.CENTER, it) })

    fun setStreamAnimation(cuadro: Bitmap, ancla: OverlayAnchor?) =
        ponerCapa("animacion", cuadro, areaDelAncla(ancla ?: OverlayAnchor.CENTER, cuadro))

    private fun ponerCapa(clave: String, cuadro: Bitmap?, area: RectF?, opacidad: Float = 1f) {
        if (cuadro == null || area == null) {
            capas.remove(clave)
            stream?.setOverlay(clave, null, CUADRO_ENTERO, 0f)
            return
        }
        capas[clave] = Capa(cuadro, area, opacidad)
        stream?.setOverlay(clave, cuadro, area, opacidad)
    }

    /** El área de un cuadro de ese tamaño anclado en [ancla], en fracciones de la salida. */
    private fun areaDelAncla(ancla: OverlayAnchor, cuadro: Bitmap): RectF {
        val salida = tamanoDeSalida
        val ancho = (cuadro.width.toFloat() / salida.ancho).coerceAtMost(1f)
        val alto = (cuadro.height.toFloat() / salida.alto).coerceAtMost(1f)
        val x = when (ancla) {
            OverlayAnchor.TOP_LEFT, OverlayAnchor.BOTTOM_LEFT -> MARGEN
            OverlayAnchor.TOP_RIGHT, OverlayAnchor.BOTTOM_RIGHT -> 1f - MARGEN - ancho
            OverlayAnchor.CENTER -> (1f - ancho) / 2
        }.coerceIn(0f, 1f - ancho)
        val y = when (ancla) {
            OverlayAnchor.TOP_LEFT, OverlayAnchor.TOP_RIGHT -> MARGEN
            OverlayAnchor.BOTTOM_LEFT, OverlayAnchor.BOTTOM_RIGHT -> 1f - MARGEN - alto
            OverlayAnchor.CENTER -> (1f - alto) / 2
        }.coerceIn(0f, 1f - alto)
        return RectF(x, y, x + ancho, y + alto)
    }

    private fun ahora() = System.currentTimeMillis()

    companion object {
        private const val TAG = "LiveStudio"
        private const val MUESTREO_DE_AUDIO = 44_100
        private const val BITRATE_DE_AUDIO = 128_000
        private const val REINTENTO_MS = 3_000L
        /** Cada cuánto el encoder corta un segmento del buffer. */
        private const val LARGO_DEL_SEGMENTO_MS = 2_000L
        /** Separación de los bordes de lo anclado, en fracción del cuadro. */
        private const val MARGEN = 0.03f
        private val CUADRO_ENTERO = RectF(0f, 0f, 1f, 1f)

        /** Extra del lanzador con la ruta de un video que sale al aire en bucle en lugar de la cámara. */
        const val EXTRA_FUENTE_DE_PRUEBA = "dev.lanrorel.livestudio.fuente_de_prueba"

        @Volatile
        var fuenteDePrueba: String? = null
            private set

        /** Toma la fuente de prueba del [intent]; sin el extra no cambia, y en blanco se quita. */
        fun aplicarExtraDeFuenteDePrueba(intent: Intent?) {
            if (intent?.hasExtra(EXTRA_FUENTE_DE_PRUEBA) != true) return
            fuenteDePrueba = intent.getStringExtra(EXTRA_FUENTE_DE_PRUEBA)?.takeIf { it.isNotBlank() }
        }
    }
}
