package dev.lanrorel.livestudio.ui.estudio

import android.graphics.Bitmap
import android.media.MediaCodec
import android.media.MediaCodecInfo
import android.media.MediaExtractor
import android.media.MediaFormat
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import java.nio.ByteBuffer

/**
 * Previa del fragmento decodificada a mano: se decodifica y se entrega el cuadro de la posición
 * pedida.
 *
 * El decodificador queda armado entre pedidos. Cambiar de archivo o de tamaño pide armar uno nuevo,
 * y el que estaba se suelta.
 *
 * Cada pedido que cambia sube la generación, y cada etapa la compara para soltar lo que se estaba
 * haciendo. Los pedidos se agrupan con el timbre de [TimbreDeLaPrevia] y se atiende el más nuevo.
 *
 * Lo que esto decide está en [AgendaDeLaPrevia], [TamanoDeDecodificacion], [PosicionDeLaPrevia] y
 * [RitmoDeLaPrevia]. El trabajo corre en un hilo propio y los avisos llegan por el hilo principal.
 */
class ReproductorDeLaPrevia(
    /** Hay imagen que mostrar desde ahora o ya no hay: para que el estudio apague o encienda el video. */
    private val alTenerImagen: (Boolean) -> Unit,
    /** Llegó al final del fragmento. */
    private val alDarLaVuelta: (PedidoDeLaPrevia) -> Unit,
    /** Llegó al final de un tramo: recibe el borde del tramo en ms. */
    private val alTerminarElTramo: (Long, PedidoDeLaPrevia) -> Unit,
    /** Un cuadro nuevo, ya en el hilo principal, con su lugar dentro del clip. */
    private val alEntregarElCuadro: (Bitmap, Long, PedidoDeLaPrevia) -> Unit,
    /** La rotación del archivo abierto, avisada por el hilo principal. */
    private val alCambiarLaRotacion: (Int) -> Unit = {},
) {
    /** Hilo dedicado a la decodificación. */
    private val hilo = HandlerThread(TAG).apply { start() }
    /** Todo el trabajo corre acá, fuera del hilo principal. */
    private val manejador = Handler(hilo.looper)
    // Callbacks go through this handler so the studio receives them on the main thread.
    private val hiloPrincipal = Handler(Looper.getMainLooper())

    /** Las cargas se agrupan y entra la más nueva ([TimbreDeLaPrevia]), para no pararse en una lenta. */
    private val timbre = TimbreDeLaPrevia()

    /**
     * Lo último pedido. Lo escribe [mostrar] y el hilo del decodificador lo lee al tomar cada
     * pedido y al decidir si abandona el que está.
     */
    @Volatile private var pedido: PedidoDeLaPrevia? = null

    /** Sube con cada pedido que corta o busca, al reintentar y al soltar. */
    @Volatile private var generacion = 0

    /** La última generación que atendió el hilo del decodificador. */
    private var generacionAtendida = -1

    /** Decodificador armado y listo, para reusarlo (ver la clase). Sólo lo toca el hilo. */
    private var preparado: Preparado? = null

    /** Anillo de mapas: el decodificador escribe en uno mientras se dibuja el otro, sin choques. */
    private var anillo = arrayOfNulls<Bitmap>(LADOS_DEL_ANILLO)
    // This is the ring slot the next frame is written to.
    private var proximo = 0

    /** Lo último avisado, para avisar al editor sólo cuando cambia. */
    private var ultimoAviso: Boolean? = null

    /**
     * Pidió rehacer el decodificador aunque el clip y el tamaño sigan siendo los mismos. Lo pone
     * [reintentar] y lo consume el hilo de esta clase al tomar el siguiente pedido.
     */
    @Volatile private var rehacerElDecodificador = false

    /**
     * Toma un pedido nuevo. Según lo que responda la agenda, no hace nada, corta lo que se estaba
     * haciendo o además pide buscar el cuadro nuevo en el hilo del decodificador.
     */
    fun mostrar(pedido: PedidoDeLaPrevia) {
        val anterior = this.pedido
        this.pedido = pedido
        val accion = AgendaDeLaPrevia.respuesta(anterior, pedido)
        // This is read before any increment and is used only for the log.
        val gen = generacion
        Log.i(TAG, "pedido $accion gen=$gen ${pedido.resumen()}")
        when (accion) {
            RespuestaAlPedido.NADA -> return
            RespuestaAlPedido.CORTAR -> {
                // CORTAR only raises the generation. The running decode sees the change through
                // [abandonar] and stops, and nothing new is queued.
                generacion++
                return
            }
            RespuestaAlPedido.BUSCAR -> {
                generacion++
                if (timbre.tocar()) runCatching { manejador.post { aplicar() } }
            }
        }
    }

    /** Vuelve a abrir el decodificador aunque nada del pedido haya cambiado. Para cuando se pegó. */
    fun reintentar() {
        rehacerElDecodificador = true
        generacion++
        if (timbre.tocar()) runCatching { manejador.post { aplicar() } }
    }

    /** El estudio se fue: suelta el decodificador y cierra el hilo. */
    fun soltar() {
        // The generation is raised and the request cleared before posting, so a decode in progress
        // can stop at its next check.
        generacion++
        pedido = null
        runCatching {
            manejador.post {
                // Release runs on the decoder thread, the only thread that touches the codec.
                // quitSafely comes after it, so tasks already due still run first. A late
                // [aplicar] finds [pedido] null and returns.
                liberar()
                hilo.quitSafely()
            }
        }
    }

    /**
     * Atiende el pedido más nuevo, si su generación no se atendió todavía: arma o reusa el
     * decodificador y decodifica. Si el vaciado dejó mudo al decodificador, lo rehace y prueba
     * una vez más.
     */
    private fun aplicar() {
        timbre.atender()
        val gen = generacion
        // Posts are grouped by the bell, so a later post can find that its generation was already
        // handled by an earlier run. It then does nothing. [reintentar] raises the generation so
        // that its own post is not skipped.
        if (gen == generacionAtendida) return
        if (rehacerElDecodificador) {
            rehacerElDecodificador = false
            liberar()
        }
        // The generation is marked as handled before any work starts. A repeated post for the same
        // generation is skipped even when this run returns early.
        generacionAtendida = gen
        val actual = pedido ?: return
        val ruta = actual.ruta
        if (ruta == null) {
            liberar()
            avisar(false)
            return
        }
        var listo = preparar(actual, ruta) ?: return
        // Lo que llegó mientras se armaba el decodificador tampoco espera turno.
        if (abandonar(actual, gen, yaSeMostro = false)) return
        decodificar(listo, actual, gen)
        // El vaciado dejó mudo al decodificador: se arma uno nuevo y se intenta una vez más.
        if (seAtascoElVaciado) {
            seAtascoElVaciado = false
            if (abandonar(actual, gen, yaSeMostro = false)) return
            // [decodificar] already called [liberar] before setting the flag, so this builds a
            // fresh decoder. A fresh decoder has yaSeUso false and is not flushed.
            listo = preparar(actual, ruta) ?: return
            decodificar(listo, actual, gen)
            seAtascoElVaciado = false
        }
    }

    /** El decodificador quedó mudo tras un `flush`. [aplicar] lo lee para volver a armarlo. */
    private var seAtascoElVaciado = false

    private fun preparar(pedido: PedidoDeLaPrevia, ruta: String): Preparado? {
        val existente = preparado
        // Reuse is decided by the agenda from three facts: same file, same box size, and whether
        // input was closed.
        if (existente != null &&
            AgendaDeLaPrevia.sirveElDecodificador(
                existente.ruta == ruta,
                existente.anchoDeLaCajaPx == pedido.anchoDeLaCajaPx &&
                    existente.altoDeLaCajaPx == pedido.altoDeLaCajaPx,
                existente.entradaCerrada,
            )
        ) {
            return existente
        }
        // Cambiar de archivo o de tamaño pide uno nuevo: apagar el que estaba y traer el otro.
        liberar()
        val extractor = MediaExtractor()
        var decodificador: MediaCodec? = null
        return try {
            extractor.setDataSource(ruta)
            val (pista, formato) =
                (0 until extractor.trackCount)
                    .asSequence()
                    .map { indice -> indice to extractor.getTrackFormat(indice) }
                    .firstOrNull { (_, candidato) ->
                        (candidato.getString(MediaFormat.KEY_MIME) ?: "").startsWith("video/")
                    } ?: run {
                    // This return leaves [preparar] directly. The catch is not reached, so the
                    // extractor is released here; no codec exists yet.
                    extractor.release()
                    avisar(false)
                    return null
                }
            extractor.selectTrack(pista)
            val rotacion =
                if (formato.containsKey(MediaFormat.KEY_ROTATION)) {
                    formato.getInteger(MediaFormat.KEY_ROTATION)
                } else {
                    0
                }
            val rotacionNormalizada = RitmoDeLaPrevia.rotacionNormalizada(rotacion)
            val duracionMs =
                if (formato.containsKey(MediaFormat.KEY_DURATION)) {
                    // Microseconds to ms, truncated. For example, 12_345_678 µs becomes 12_345 ms.
                    // It is 0 when the file gives no duration.
                    formato.getLong(MediaFormat.KEY_DURATION) / 1000L
                } else {
                    0L
                }
            val mime = formato.getString(MediaFormat.KEY_MIME) ?: ""
            decodificador = MediaCodec.createDecoderByType(mime)
            val anchoFuente =
                if (formato.containsKey(MediaFormat.KEY_WIDTH)) {
                    formato.getInteger(MediaFormat.KEY_WIDTH)
                } else 0
            val altoFuente =
                if (formato.containsKey(MediaFormat.KEY_HEIGHT)) {
                    formato.getInteger(MediaFormat.KEY_HEIGHT)
                } else 0
            val objetivo =
                TamanoDeDecodificacion.de(
                    anchoFuente,
                    altoFuente,
                    pedido.anchoDeLaCajaPx,
                    pedido.altoDeLaCajaPx,
                )
            // Se limita el tamaño de decodificación a lo que pide la caja.
            objetivo?.let {
                // This is skipped when [TamanoDeDecodificacion.de] returns null.
                formato.setInteger(MediaFormat.KEY_MAX_WIDTH, it.anchoPx)
                formato.setInteger(MediaFormat.KEY_MAX_HEIGHT, it.altoPx)
            }
            colorRapidoDe(decodificador, mime)?.let { formato.setInteger(MediaFormat.KEY_COLOR_FORMAT, it) }
            // No surface is given, so frames come out as ByteBuffers that [entregarElCuadro]
            // copies.
            decodificador.configure(formato, null, null, 0)
            decodificador.start()
            Preparado(
                ruta = ruta,
                anchoDeLaCajaPx = pedido.anchoDeLaCajaPx,
                altoDeLaCajaPx = pedido.altoDeLaCajaPx,
                extractor = extractor,
                codec = decodificador,
                rotacion = rotacionNormalizada,
                duracionMs = duracionMs,
            ).also {
                // The rotation is posted on every new build, even when it has not changed.
                preparado = it
                // La rotación se avisa por el hilo principal.
                hiloPrincipal.post { alCambiarLaRotacion(rotacionNormalizada) }
            }
        } catch (e: Exception) {
            Log.w(TAG, "previa: no pude abrir $ruta", e)
            // Each release is wrapped on its own, so one failure does not skip the rest.
            // decodificador is null if creation threw.
            runCatching { decodificador?.stop() }
            runCatching { decodificador?.release() }
            runCatching { extractor.release() }
            avisar(false)
            return null
        }
    }

    /**
     * Bombea el decodificador y entrega los cuadros del pedido, y lo deja cuando [abandonar] lo
     * dice, cuando el vaciado lo dejó mudo o cuando pasa el plazo sin ningún cuadro.
     */
    private fun decodificar(listo: Preparado, actual: PedidoDeLaPrevia, gen: Int) {
        val codec = listo.codec
        val extractor = listo.extractor
        val info = MediaCodec.BufferInfo()
        // This starts open on every call, even when the prepared decoder had closed its input.
        // After the seek and flush, samples are fed again.
        var entradaCerrada = false
        // This carries over from earlier requests on this decoder, so a reused decoder has a
        // format before any INFO_OUTPUT_FORMAT_CHANGED arrives.
        var formatoDeSalida = listo.formatoDeSalida
        var seMostro = false
        var baseNs = 0L
        var baseTomada = false
        // El pedido se recorta a la duración del archivo.
        val pedazo = PosicionDeLaPrevia.recortarAlArchivo(actual, listo.duracionMs)
        // Si en este plazo no sale ningún cuadro, el decodificador se suelta y se avisa que no hay imagen.
        val plazoPrimerCuadro = SystemClock.uptimeMillis() + ESPERA_MAXIMA_SIN_CUADRO_MS
        try {
            // Se posiciona una vez y se sigue decodificando desde ahí hasta el cuadro pedido.
            val busqueda = AgendaDeLaPrevia.busqueda(pedazo)
            // seekTo takes microseconds. For example, 1500 ms becomes 1_500_000 µs.
            extractor.seekTo(
                pedazo.posicionMs * 1000L,
                if (busqueda == BusquedaDeLaPrevia.CUADRO_CLAVE) {
                    MediaExtractor.SEEK_TO_CLOSEST_SYNC
                } else {
                    MediaExtractor.SEEK_TO_PREVIOUS_SYNC
                },
            )
            // This is -1 when no sample is left, and then desdeMs is -1.
            val donde = extractor.sampleTime
            // This returns before the flush, so the decoder's state and yaSeUso stay as they were.
            if (AgendaDeLaPrevia.yaEstaALaVista(busqueda, donde, listo.aLaVistaUs)) {
                // El cuadro de esa posición ya está a la vista: no hay nada nuevo que decodificar.
                avisar(true)
                return
            }
            val desdeMs = if (donde >= 0) donde / 1000L else -1L
            // Desde dónde un cuadro de la salida cuenta como visible.
            val visibleDesdeMs = AgendaDeLaPrevia.visibleDesdeMs(pedazo, busqueda, desdeMs)
            // Un decodificador ya usado se vacía antes de seguir; uno recién armado no.
            val vaciado = listo.yaSeUso
            if (vaciado) codec.flush()
            listo.yaSeUso = true
            // Desde acá se mide cuánto tarda en salir algo tras el vaciado.
            val momentoDelVaciado = SystemClock.uptimeMillis()
            var huboSalida = false
            Log.i(TAG, "decodifico gen=$gen vaciado=$vaciado ${pedazo.resumen()}")

            loop@ while (true) {
                if (abandonar(actual, gen, seMostro)) {
                    Log.i(TAG, "abandono gen=$gen mostrado=$seMostro")
                    return
                }
                if (AgendaDeLaPrevia.seAtascoTrasElVaciado(
                        vaciado,
                        huboSalida,
                        SystemClock.uptimeMillis() - momentoDelVaciado,
                    )
                ) {
                    Log.w(TAG, "previa: el decodificador quedo mudo tras el flush de ${pedazo.ruta}; se rehace")
                    liberar()
                    seAtascoElVaciado = true
                    return
                }
                // The deadline only applies until the first frame is shown.
                if (!seMostro && SystemClock.uptimeMillis() > plazoPrimerCuadro) {
                    Log.w(TAG, "previa: el decodificador no entrego ningun cuadro de ${pedazo.ruta} en ${ESPERA_MAXIMA_SIN_CUADRO_MS} ms; se suelta")
                    liberar()
                    avisar(false)
                    return
                }

                if (!entradaCerrada) {
                    // This waits up to 10 ms. A negative index means no input buffer is free yet,
                    // and the loop moves on to the output.
                    val inputIndex = codec.dequeueInputBuffer(TIEMPO_DE_ESPERA_US)
                    if (inputIndex >= 0) {
                        val bufferEntrada = codec.getInputBuffer(inputIndex)
                        val tamano =
                            if (bufferEntrada != null) {
                                extractor.readSampleData(bufferEntrada, 0)
                            } else {
                                -1
                            }
                        // readSampleData is negative at the end of the track. An empty buffer with
                        // the end-of-stream flag is queued, and input is not fed again in this
                        // call. The flag in [Preparado] feeds the reuse decision in [preparar].
                        if (tamano < 0) {
                            codec.queueInputBuffer(inputIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM)
                            entradaCerrada = true
                            listo.entradaCerrada = true
                        } else {
                            // The timestamp is read before advance, so it belongs to the sample
                            // just copied.
                            codec.queueInputBuffer(inputIndex, 0, tamano, extractor.sampleTime, 0)
                            extractor.advance()
                        }
                    }
                }

                val outputIndex = codec.dequeueOutputBuffer(info, TIEMPO_DE_ESPERA_US)
                // A format change also counts as output for the stall check after a flush.
                if (outputIndex >= 0 || outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    huboSalida = true
                }
                when (outputIndex) {
                    MediaCodec.INFO_TRY_AGAIN_LATER -> {
                        continue
                    }
                    MediaCodec.INFO_OUTPUT_FORMAT_CHANGED -> {
                        formatoDeSalida = codec.outputFormat
                        // Se guarda también en el preparado, para el próximo pedido.
                        listo.formatoDeSalida = formatoDeSalida
                        continue
                    }
                    else -> {
                        if (outputIndex >= 0) {
                            // Truncated to ms. For example, 2_033_333 µs becomes 2_033.
                            val tsMs = info.presentationTimeUs / 1000L
                            // Pasado el fin sólo entra si todavía no se mostró ningún cuadro.
                            val visible =
                                info.size > 0 &&
                                    tsMs >= visibleDesdeMs &&
                                    (tsMs <= pedazo.finMs || !seMostro)
                            if (visible) {
                                if (!baseTomada) {
                                    // The base comes from the first visible frame only. Later
                                    // frames are paced relative to it, which keeps their spacing
                                    // from the file's timestamps.
                                    baseNs =
                                        RitmoDeLaPrevia.baseDeRenderNs(
                                            System.nanoTime(),
                                            info.presentationTimeUs,
                                        )
                                    baseTomada = true
                                }
                                // This waits while still holding the output buffer, and it stops
                                // early if the generation changes.
                                esperarHasta(
                                    RitmoDeLaPrevia.marcaDeRenderNs(baseNs, info.presentationTimeUs),
                                    gen,
                                )
                                // Se pudo haber movido mientras se esperaba: no se muestra un cuadro viejo.
                                if (abandonar(actual, gen, seMostro)) {
                                    // The buffer goes back to the codec without rendering before
                                    // leaving, so it is not held by an abandoned request.
                                    codec.releaseOutputBuffer(outputIndex, false)
                                    return
                                }
                                val tramo = pedazo.tramo
                                val marcaMs = if (tramo != null) PosicionDeLaPrevia.cabezaDelInstante(tsMs, tramo) else tsMs
                                val entregado = entregarElCuadro(codec, outputIndex, formatoDeSalida, info, marcaMs, actual, gen)
                                // The frame is copied in [entregarElCuadro] before this release,
                                // because the output buffer cannot be read after it goes back to
                                // the codec. Every path releases each dequeued index exactly once.
                                codec.releaseOutputBuffer(outputIndex, false)
                                if (entregado) {
                                    if (!seMostro) {
                                        val stallMs = SystemClock.uptimeMillis() - momentoDelVaciado
                                        Log.i(TAG, "primer cuadro gen=$gen en ${stallMs} ms")
                                    }
                                    listo.aLaVistaUs = info.presentationTimeUs
                                    seMostro = true
                                    avisar(true)
                                    // En pausa se queda en este cuadro y no sigue bombeando en vano.
                                    if (pedazo.pausar) return
                                    // Al llegar al fin se frena ahí en vez de seguir hasta el fin del archivo.
                                    if (tsMs >= pedazo.finMs) {
                                        if (pedazo.terminaElFragmento) {
                                            darLaVuelta(actual, gen)
                                        } else {
                                            terminarElTramo(pedazo, actual, gen)
                                        }
                                        return
                                    }
                                }
                            } else {
                                codec.releaseOutputBuffer(outputIndex, false)
                                if (AgendaDeLaPrevia.pasoElFin(pedazo, tsMs, seMostro)) {
                                    if (pedazo.terminaElFragmento) {
                                        darLaVuelta(actual, gen)
                                    } else {
                                        terminarElTramo(pedazo, actual, gen)
                                    }
                                    return
                                }
                            }
                            // This is reached for both visible and hidden frames, unless an
                            // earlier branch already returned at the end.
                            if (info.flags and MediaCodec.BUFFER_FLAG_END_OF_STREAM != 0) {
                                when (AgendaDeLaPrevia.alTerminarElArchivo(pedazo, seMostro)) {
                                    FinDelArchivo.DAR_LA_VUELTA -> darLaVuelta(actual, gen)
                                    FinDelArchivo.TERMINAR_EL_TRAMO -> terminarElTramo(pedazo, actual, gen)
                                    FinDelArchivo.AVISAR_QUE_NO_HAY_IMAGEN -> avisar(false)
                                    FinDelArchivo.NADA -> Unit
                                }
                                return
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            Log.w(TAG, "previa: no pude decodificar ${actual.ruta}", e)
            liberar()
            // The decoder is always released. The no-image notice is sent only if no newer request
            // has arrived.
            if (generacion == gen) avisar(false)
        }
    }

    /**
     * Si hay que dejar el pedido que se está decodificando: la generación cambió y la agenda lo
     * confirma con el pedido actual.
     */
    private fun abandonar(
        actual: PedidoDeLaPrevia,
        gen: Int,
        yaSeMostro: Boolean,
    ) = generacion != gen && AgendaDeLaPrevia.abandonar(actual, pedido, yaSeMostro)

    /** Espera en trozos chicos hasta la marca, y se corta si cambia la generación. */
    private fun esperarHasta(
        marcaNs: Long,
        gen: Int,
    ) {
        // For example, with 45 ms left it sleeps 20, 20, then 5. Under 1 ms, tramoMs is 0 and the
        // loop spins without sleeping until the mark passes.
        while (generacion == gen) {
            val restanNs = marcaNs - System.nanoTime()
            if (restanNs <= 0) return
            val tramoMs = minOf(restanNs / 1_000_000, TRAMO_DE_ESPERA_MS)
            if (tramoMs > 0) SystemClock.sleep(tramoMs)
        }
    }

    /**
     * Copia el cuadro a un mapa y se lo entrega al editor con su marca dentro del clip. Devuelve
     * si se pudo entregar.
     */
    private fun entregarElCuadro(
        codec: MediaCodec,
        indice: Int,
        formato: MediaFormat?,
        info: MediaCodec.BufferInfo,
        marcaMs: Long,
        origen: PedidoDeLaPrevia,
        gen: Int,
    ): Boolean {
        val formatoEfectivo =
            formato
                ?: run {
                    // Sin formato de salida todavía: se lo pide por índice y se guarda.
                    val porIndice = runCatching { codec.getOutputFormat(indice) }.getOrNull()
                    // This is stored so later frames from this decoder skip the lookup.
                    if (porIndice != null) preparado?.formatoDeSalida = porIndice
                    porIndice
                } ?: return false
        val ancho = formatoEfectivo.getInteger(MediaFormat.KEY_WIDTH, 0)
        val altura = formatoEfectivo.getInteger(MediaFormat.KEY_HEIGHT, 0)
        if (ancho <= 0 || altura <= 0) return false
        // When the keys are missing, stride falls back to the width and slice height to the
        // height, which means tightly packed planes.
        val rowStride = formatoEfectivo.getInteger(CLAVE_STRIDE, ancho)
        val sliceHeight = formatoEfectivo.getInteger(CLAVE_SLICE_HEIGHT, altura)
        val colorFormat = formatoEfectivo.getInteger(MediaFormat.KEY_COLOR_FORMAT, 0)
        val buffer = runCatching { codec.getOutputBuffer(indice) }.getOrNull() ?: return false

        val cajaAncho = preparado?.anchoDeLaCajaPx ?: ancho
        val cajaAlto = preparado?.altoDeLaCajaPx ?: altura
        // Se decodifica a la mitad cuando el cuadro supera en más de 1,5 veces la caja en ambos lados.
        val denom =
            when {
                // Integer math: with a 1000x600 box, a 1920x1080 frame beats 1500 and 900, so it
                // decodes at 960x540. Both sides must exceed the limit.
                ancho > cajaAncho * 3 / 2 && altura > cajaAlto * 3 / 2 -> 2
                else -> 1
            }

        // Camino rápido: si el codec entrega RGBA sin relleno, se copia el buffer directo al mapa,
        // sin achicar.
        if (esRgba(colorFormat) && cabeLaCopiaRapida(buffer, ancho, altura, rowStride, info.offset)) {
            val aEscribir = mapaParaEscribir(ancho, altura)
            val mapaRapido = copiarRgba(buffer, aEscribir, ancho, altura, info.offset)
            if (mapaRapido != null) return entregar(mapaRapido, marcaMs, origen, gen)
        }

        // This never goes below 1 px. For example, a 1 px side halves to 0 and becomes 1.
        val anchoDestino = (ancho / denom).coerceAtLeast(1)
        val altoDestino = (altura / denom).coerceAtLeast(1)
        val mapa =
            runCatching {
                CuadroDecodificado.desdeYuv420(
                    buffer,
                    ancho,
                    altura,
                    rowStride,
                    sliceHeight,
                    colorFormat,
                    mapaParaEscribir(anchoDestino, altoDestino),
                    denom,
                )
            }.getOrNull() ?: return false
        return entregar(mapa, marcaMs, origen, gen)
    }

    /**
     * El mapa del anillo donde escribir el próximo cuadro. Si no sirve para este tamaño, se rehace
     * el anillo entero.
     */
    private fun mapaParaEscribir(
        ancho: Int,
        altura: Int,
    ): Bitmap {
        val actual = anillo[proximo]
        // Any size change rebuilds the whole ring. The old bitmaps are dropped, not recycled, so
        // ones already posted to the main thread are left untouched.
        if (actual == null || actual.width != ancho || actual.height != altura || !actual.isMutable) {
            anillo =
                Array<Bitmap?>(LADOS_DEL_ANILLO) {
                    Bitmap.createBitmap(ancho, altura, Bitmap.Config.ARGB_8888)
                }
            return checkNotNull(anillo[proximo])
        }
        return actual
    }

    /** Anota el buffer ya escrito en el anillo y le entrega el cuadro al editor. */
    private fun entregar(
        mapa: Bitmap,
        marcaMs: Long,
        origen: PedidoDeLaPrevia,
        gen: Int,
    ): Boolean {
        // With 3 slots, the bitmap just handed over is written again only two frames later. For
        // example, proximo 2 wraps to 0.
        anillo[proximo] = mapa
        proximo = (proximo + 1) % LADOS_DEL_ANILLO
        // Se lo pasa en el hilo principal y se lee la generación ahí: si un pedido nuevo llegó
        // mientras se decodificaba, va a ser distinta y el cuadro se descarta sin tocar la pantalla.
        hiloPrincipal.post { if (gen == generacion) alEntregarElCuadro(mapa, marcaMs, origen) }
        return true
    }

    /**
     * El formato de color RGBA que ofrezca el codec, para pedirlo al configurarlo. Si no ofrece
     * ninguno, queda el YUV y la conversión de siempre.
     */
    private fun colorRapidoDe(
        decodificador: MediaCodec,
        mime: String,
    ): Int? {
        val ofrecidos =
            runCatching { decodificador.codecInfo.getCapabilitiesForType(mime).colorFormats }
                .getOrNull()
                ?: return null
        return when {
            MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888 in ofrecidos ->
                MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888
            MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible in ofrecidos ->
                MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible
            else -> null
        }
    }

    private fun esRgba(colorFormat: Int) =
        colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_Format32bitABGR8888 ||
            colorFormat == MediaCodecInfo.CodecCapabilities.COLOR_FormatRGBAFlexible

    /** Las filas vienen sin relleno y el buffer alcanza para el cuadro entero desde el offset. */
    private fun cabeLaCopiaRapida(
        buffer: java.nio.ByteBuffer,
        ancho: Int,
        altura: Int,
        rowStride: Int,
        offset: Int,
    ): Boolean {
        // Rows must have no padding. For example, 640 px wide needs a stride of exactly 2560
        // bytes.
        if (rowStride != ancho * 4) return false
        val necesarios = ancho * 4 * altura
        // For example, 640x360 needs 921_600 bytes after the offset.
        return offset >= 0 && buffer.capacity() - offset >= necesarios
    }

    /** Copia el buffer tal cual al mapa: un ARGB_8888 es bytes RGBA en memoria, van iguales. */
    private fun copiarRgba(
        buffer: java.nio.ByteBuffer,
        mapa: Bitmap,
        ancho: Int,
        altura: Int,
        offset: Int,
    ): Bitmap? =
        runCatching {
            // Posición y tope justos al cuadro, que es lo que copia copyPixelsFromBuffer.
            buffer.position(offset)
            // If the copy throws, null is returned and the caller continues to the general
            // conversion.
            buffer.limit(offset + ancho * 4 * altura)
            mapa.copyPixelsFromBuffer(buffer)
            mapa
        }.getOrNull()

    /** Vacía el anillo y suelta el decodificador armado, si hay uno. */
    private fun liberar() {
        // The ring is emptied even when nothing is prepared, so the next frame allocates new
        // bitmaps.
        anillo = arrayOfNulls(LADOS_DEL_ANILLO)
        proximo = 0
        val listo = preparado ?: return
        preparado = null
        runCatching { listo.codec.stop() }
        runCatching { listo.codec.release() }
        runCatching { listo.extractor.release() }
    }

    /** Avisa por el hilo principal si hay imagen, sólo cuando cambia. */
    private fun avisar(hayImagen: Boolean) {
        // This is only called on the decoder thread. The first call always posts, since the field
        // starts null.
        if (ultimoAviso == hayImagen) return
        ultimoAviso = hayImagen
        hiloPrincipal.post { alTenerImagen(hayImagen) }
    }

    private fun darLaVuelta(
        origen: PedidoDeLaPrevia,
        gen: Int,
    ) {
        Log.i(TAG, "vuelta gen=$gen")
        // El aviso lleva la generación de este pedido: si cambió mientras tanto, se descarta.
        hiloPrincipal.post { if (gen == generacion) alDarLaVuelta(origen) }
    }

    /**
     * Llegó al final de un tramo: le manda el borde del tramo. Igual que en [darLaVuelta], se
     * descarta si la generación ya cambió.
     */
    private fun terminarElTramo(
        pedido: PedidoDeLaPrevia,
        origen: PedidoDeLaPrevia,
        gen: Int,
    ) {
        Log.i(TAG, "fin del tramo gen=$gen")
        // With no tramo, nothing is posted.
        val borde = pedido.tramo?.hastaMs ?: return
        hiloPrincipal.post { if (gen == generacion) alTerminarElTramo(borde, origen) }
    }

    /** Una línea con lo que importa del pedido, para el registro. */
    private fun PedidoDeLaPrevia.resumen(): String =
        "${ruta?.substringAfterLast('/')} pos=$posicionMs fin=$finMs pausa=$pausar arr=$arrastrando " +
            "salto=$salto vuelta=$vuelta tramo=${tramo?.desdeMs}"

    private companion object {
        const val TAG = "PreviaDelFragmento"

        // Cuántos mapas tiene el anillo.
        const val LADOS_DEL_ANILLO = 3

        // Si pasa este plazo sin un solo cuadro, el decodificador se suelta y la previa se apaga.
        const val ESPERA_MAXIMA_SIN_CUADRO_MS = 2_500L

        // Cada cuánto se vuelve a mirar si el pedido siguió siendo el mismo mientras se esperaba.
        const val TRAMO_DE_ESPERA_MS = 20L

        // Espera de cada dequeue del decodificador.
        const val TIEMPO_DE_ESPERA_US = 10_000L

        // Claves del formato de salida para el paso de fila y la altura del plano.
        const val CLAVE_STRIDE = "stride"
        const val CLAVE_SLICE_HEIGHT = "slice-height"
    }

    /**
     * El decodificador armado para un archivo y un tamaño de caja, con lo que queda de un pedido
     * al siguiente.
     */
    private class Preparado(
        val ruta: String,
        val anchoDeLaCajaPx: Int,
        val altoDeLaCajaPx: Int,
        val extractor: MediaExtractor,
        val codec: MediaCodec,
        val rotacion: Int,
        val duracionMs: Long,
        var yaSeUso: Boolean = false,
        var formatoDeSalida: MediaFormat? = null,
        var entradaCerrada: Boolean = false,
        /** El instante del último cuadro entregado por este decodificador. */
        var aLaVistaUs: Long? = null,
    )
}
