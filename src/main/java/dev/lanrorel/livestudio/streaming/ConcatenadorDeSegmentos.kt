package dev.lanrorel.livestudio.streaming

import android.media.MediaCodec
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMuxer
import android.util.Log
import java.io.File
import java.io.FileDescriptor
import java.nio.ByteBuffer

/**
 * Une segmentos en UN archivo, copiando de cada uno solo su lapso.
 *
 * La copia es de samples crudos, sin recodificar: solo cambia el empaquetado.
 *
 * La línea de tiempo vuelve a empezar en cero con cada archivo, así que cada pista se
 * copia DESPLAZADA: sumando un acumulado que avanza con lo ya escrito.
 *
 * Si un segmento cambia de codec o de resolución, se saltea en vez de romper el
 * archivo entero: el resto queda utilizable.
 */
class ConcatenadorDeSegmentos {

    data class Resultado(
        val segmentos: Int,
        val largoMs: Long,
        val fallo: String? = null,
        val advertencia: String? = null,
    ) {
        /**
         * Entró algo y ninguna copia cayó. Una `advertencia` (un segmento salteado)
         * NO lo invalida: el resto se copió igual.
         */
        val entro: Boolean get() = fallo == null && segmentos > 0
    }

    /** Lo copiado de una pista: su largo y la última marca escrita. */
    private data class Copia(val largoUs: Long, val ultimaMarcaUs: Long)

    /**
     * Une [cortes] (en orden) en [destino].
     *
     * Los segmentos que faltan o no se pueden copiar se saltean y se nombran en la
     * advertencia del resultado.
     */
    fun concatenar(cortes: List<Corte>, destino: FileDescriptor): Resultado {
        if (cortes.isEmpty()) return Resultado(0, 0, "no hay segmentos del partido")

        var muxer: MediaMuxer? = null
        var pistaVideo = -1
        var pistaAudio = -1
        var formatoRaiz: String? = null
        var baseVideoUs = 0L
        var baseAudioUs = 0L
        var largoUs = 0L
        // La última marca ESCRITA: cada copia arranca después, o el muxer la rechaza.
        var marcaEscritaVideo = -1L
        var marcaEscritaAudio = -1L
        var copiados = 0
        /**
         * Holds the names of skipped files, which the result's warning lists.
         */
        val fallos = mutableListOf<String>()

        try {
            for (corte in cortes) {
                val archivo = File(corte.ruta)
                // Missing or empty files are skipped before opening an extractor.
                if (!archivo.exists() || archivo.length() <= 0) {
                    fallos += archivo.name
                    continue
                }
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(corte.ruta)
                    val idxVideo = buscarPista(extractor, "video/")
                    if (idxVideo < 0) {
                        fallos += archivo.name
                        continue
                    }
                    val formato = extractor.getTrackFormat(idxVideo)
                    val firma = firmaDe(formato)

                    // Tracks can only be added before start(), so the first valid segment fixes
                    // which tracks the output has.
                    if (muxer == null) {
                        // El primer segmento válido fija el formato de toda la salida.
                        muxer = MediaMuxer(destino, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4)
                        pistaVideo = muxer.addTrack(formato)
                        // La rotación la lleva la bandera, no los píxeles.
                        val rotacion = runCatching {
                            formato.getInteger(MediaFormat.KEY_ROTATION)
                        }.getOrDefault(0)
                        if (rotacion != 0) runCatching { muxer?.setOrientationHint(rotacion) }
                        val idxAudio = buscarPista(extractor, "audio/")
                        // The audio track exists only if the first valid segment had audio. Later
                        // audio is copied only when this track exists.
                        if (idxAudio >= 0) pistaAudio = muxer.addTrack(extractor.getTrackFormat(idxAudio))
                        muxer.start()
                        formatoRaiz = firma
                    } else if (firma != formatoRaiz) {
                        fallos += archivo.name
                        continue
                    }

                    // El video es el reloj maestro: su largo es el que suma al total.
                    val video = copiarPista(
                        extractor, idxVideo, pistaVideo, baseVideoUs, muxer,
                        corte.desdeMs, corte.hastaMs, marcaEscritaVideo,
                    )
                    // An empty copy returns 0 or the previous mark, so the stored mark only moves
                    // when something was written.
                    if (video.ultimaMarcaUs > 0) marcaEscritaVideo = video.ultimaMarcaUs
                    baseVideoUs += video.largoUs

                    // Zero length means no sample was written, because a single keyframe already
                    // yields one frame.
                    if (video.largoUs <= 0) {
                        // Sin video no hay jugada: no se copia el audio solo.
                        fallos += archivo.name
                        continue
                    }

                    // Audio recortado al MISMO lapso que el video, no a "todo el archivo".
                    val idxAudio = buscarPista(extractor, "audio/")
                    // A segment without audio still counts, and its video simply has no matching
                    // audio.
                    if (idxAudio >= 0 && pistaAudio >= 0) {
                        val audio = copiarPista(
                            extractor, idxAudio, pistaAudio, baseAudioUs, muxer,
                            corte.desdeMs, corte.hastaMs, marcaEscritaAudio,
                        )
                        if (audio.ultimaMarcaUs > 0) marcaEscritaAudio = audio.ultimaMarcaUs
                        baseAudioUs += audio.largoUs.coerceAtLeast(0)
                    }

                    // The total follows video only, and audio keeps its own base.
                    largoUs += video.largoUs
                    copiados++
                } catch (t: Throwable) {
                    // Un segmento que no se pudo leer se saltea, no se tira el partido.
                    Log.w(TAG, "concatenar: no pude copiar ${archivo.name}", t)
                    fallos += archivo.name
                } finally {
                    runCatching { extractor.release() }
                }
            }

            muxer?.stop()
            // Reached when every segment was skipped.
            if (copiados == 0) return Resultado(0, 0, "ningún segmento se pudo copiar")
            return Resultado(
                segmentos = copiados,
                largoMs = largoUs / 1000,
                advertencia = fallos.takeIf { it.isNotEmpty() }
                    ?.joinToString(", ") { "falta $it" },
            )
        } catch (t: Throwable) {
            // Counts copied so far are still reported alongside the error.
            return Resultado(copiados, largoUs / 1000, t.message ?: t.javaClass.simpleName)
        } finally {
            // The muxer is released on every exit path, even after a failure.
            muxer?.let { runCatching { it.release() } }
        }
    }

    /**
     * Copia una pista de [extractor] al muxer, desplazada [baseUs] y limitada al lapso
     * [desdeMs]..[hastaMs]. Devuelve el largo copiado y la última marca escrita; si no
     * se copió nada, largo 0 y [ultimaEscritaPrevia].
     *
     * Solo se arranca en un keyframe: arrancar en un cuadro delta deja al decodificador
     * sin referencias.
     *
     * [ultimaEscritaPrevia] es la última marca que escribió esta pista en la copia
     * anterior: las marcas nuevas nunca quedan por debajo, o el muxer rechaza el cuadro.
     */
    private fun copiarPista(
        extractor: MediaExtractor,
        pista: Int,
        pistaDelMuxer: Int,
        baseUs: Long,
        muxer: MediaMuxer,
        desdeMs: Long,
        hastaMs: Long,
        ultimaEscritaPrevia: Long,
    ): Copia {
        extractor.selectTrack(pista)
        val desdeUs = (desdeMs * 1_000).coerceAtLeast(0)
        // MAX_VALUE is kept as is because multiplying it by 1_000 would overflow.
        val hastaUs = if (hastaMs == Long.MAX_VALUE) Long.MAX_VALUE else hastaMs * 1_000
        // The seek lands on the keyframe at or before desdeUs, so the copy may start slightly
        // earlier than asked.
        extractor.seekTo(desdeUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC)

        val buffer = ByteBuffer.allocateDirect(TAMANO_DEL_BUFFER)
        val info = MediaCodec.BufferInfo()
        var primerUs = -1L
        // Última marca del extractor que se escribió.
        var marcaFuente = -1L
        // Última marca escrita en esta pista, partiendo de la copia anterior.
        var ultimaEscrita = ultimaEscritaPrevia

        // El límite superior se aplica CONTRA EL EXTRACTOR y no contra la marca ya
        // desplazada.
        while (true) {
            val n = extractor.readSampleData(buffer, 0)
            if (n < 0) break
            val marca = extractor.sampleTime
            // hastaUs is compared with the raw extractor time, so the cut stays in this file's own
            // timeline whatever the base.
            if (marca >= hastaUs) break
            val esKeyframe = (extractor.sampleFlags and MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0
            // Leading delta frames are dropped until the first keyframe, so nothing is written
            // before one.
            if (primerUs < 0 && !esKeyframe) {
                extractor.advance()
                continue
            }
            primerUs = if (primerUs < 0) marca else primerUs
            marcaFuente = marca
            // Cada escritura rebota contra lo ya escrito: si dejara de crecer, el muxer
            // rechazaría el cuadro.
            val marcaEscribible = if (marca - primerUs + baseUs > ultimaEscrita) {
                marca - primerUs + baseUs
            } else {
                ultimaEscrita + 1
            }
            info.set(0, n, marcaEscribible, extractor.sampleFlags)
            ultimaEscrita = marcaEscribible
            // El muxer escribe desde position hasta limit.
            buffer.position(0)
            buffer.limit(n)
            // Si el muxer rechaza el cuadro, que se sepa CUÁL.
            try {
                muxer.writeSampleData(pistaDelMuxer, buffer, info)
            } catch (rechazo: IllegalStateException) {
                Log.w(
                    TAG,
                    "concatenar: rechazo marca=${marcaEscribible}us previa=" +
                        "${ultimaEscritaPrevia}us flags=${info.flags} tamano=$n pista=$pista " +
                        "esPrimero=${primerUs < 0}",
                )
                throw rechazo
            }
            if (!extractor.advance()) break
        }
        // The same extractor is reused for the audio pass, so only one track is selected at a
        // time.
        extractor.unselectTrack(pista)
        return if (primerUs < 0) Copia(0, ultimaEscritaPrevia)
        else Copia((marcaFuente - primerUs + UN_CUADRO_US).coerceAtLeast(0), ultimaEscrita)
    }

    private fun buscarPista(extractor: MediaExtractor, prefijo: String): Int {
        for (i in 0 until extractor.trackCount) {
            // A track whose format has no readable mime is ignored.
            val mime = runCatching { extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME) }.getOrNull()
            if (mime != null && mime.startsWith(prefijo)) return i
        }
        return -1
    }

    /** Lo que tiene que coincidir para que dos segmentos se puedan pegar. */
    private fun firmaDe(formato: MediaFormat): String {
        val mime = runCatching { formato.getString(MediaFormat.KEY_MIME) }.getOrDefault("")
        val ancho = runCatching { formato.getInteger(MediaFormat.KEY_WIDTH) }.getOrDefault(0)
        val alto = runCatching { formato.getInteger(MediaFormat.KEY_HEIGHT) }.getOrDefault(0)
        return "$mime/${ancho}x${alto}"
    }

    /**
     * Un pedazo a copiar: una [ruta] y el lapso de ESE archivo que importa. Un corte sin
     * límites copia el segmento entero.
     *
     * @param desdeMs a partir de dónde importa, dentro del archivo.
     * @param hastaMs hasta dónde; `Long.MAX_VALUE` = hasta el final del archivo.
     */
    data class Corte(
        val ruta: String,
        val desdeMs: Long = 0,
        val hastaMs: Long = Long.MAX_VALUE,
    )

    private companion object {
        const val TAG = "LiveStudio"
        /** Cuánto vale UN cuadro (30 fps). */
        const val UN_CUADRO_US = 1_000_000L / 30
        /** Buffer de trabajo para cada sample (1 MB). */
        const val TAMANO_DEL_BUFFER = 1_048_576
    }
}
