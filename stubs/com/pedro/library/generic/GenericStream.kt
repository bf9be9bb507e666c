// Stand-in de RootEncoder (com.pedro.library.generic), que ningún registro sirve: la cámara, el
// micrófono y el encoder que alimentan las salidas y la grabación. Anota lo pedido y lleva los
// estados; no abre la cámara ni codifica nada. Sus grabaciones crean el archivo pedido, vacío.
package com.pedro.library.generic

import android.content.Context
import android.graphics.Bitmap
import android.graphics.RectF
import com.pedro.library.base.recording.RecordController
import com.pedro.library.view.OpenGlView
import java.io.File
import java.io.FileNotFoundException

class GenericStream(context: Context) {

    private var preparado = false
    private var vista: OpenGlView? = null
    private var escucha: RecordController.Listener? = null
    private val capas = mutableMapOf<String, Capa>()
    private var videoBitrate = 0
    private var zoom = 1f

    /** El archivo al aire en lugar de la cámara, o nulo si sale la cámara. */
    private var videoFile: String? = null

    /** Una imagen sobre el video: su área en fracciones del cuadro y su opacidad. */
    private class Capa(val bitmap: Bitmap, val area: RectF, val alpha: Float)

    val isOnPreview: Boolean get() = vista != null
    val isRecording: Boolean get() = escucha != null
    var isAudioMuted: Boolean = false
        private set

    fun prepareVideo(width: Int, height: Int, bitrate: Int, fps: Int = 30, iFrameInterval: Int = 2, rotation: Int = 0): Boolean {
        if (width <= 0 || height <= 0 || bitrate <= 0 || fps <= 0) return false
        videoBitrate = bitrate
        preparado = true
        return true
    }

    fun prepareAudio(sampleRate: Int, isStereo: Boolean, bitrate: Int): Boolean = sampleRate > 0 && bitrate > 0

    fun startPreview(view: OpenGlView) {
        check(preparado) { "prepareVideo antes de startPreview" }
        vista = view
    }

    fun stopPreview() {
        vista = null
    }

    /** Cambia el tamaño en que se compone la previa; sin dibujo, no hay nada que rehacer. */
    fun setPreviewResolution(width: Int, height: Int) = Unit

    /** Graba en [path]: crea el archivo y avisa su estado a [listener]. */
    fun startRecord(path: String, listener: RecordController.Listener) {
        val archivo = File(path)
        try {
            archivo.parentFile?.mkdirs()
            if (!archivo.exists() && !archivo.createNewFile()) throw FileNotFoundException(path)
        } catch (e: Exception) {
            listener.onError(e)
            return
        }
        escucha = listener
        listener.onStatusChange(RecordController.Status.STARTED)
        listener.onStatusChange(RecordController.Status.RECORDING)
    }

    fun stopRecord() {
        val listener = escucha ?: return
        escucha = null
        listener.onStatusChange(RecordController.Status.STOPPED)
    }

    /** Pone al aire el archivo de [path] desde [startMs]; falla si el archivo no existe. */
    fun changeVideoSourceToFile(path: String, startMs: Long, loop: Boolean) {
        if (!File(path).isFile) throw FileNotFoundException(path)
        videoFile = path
    }

    fun changeVideoSourceToCamera() {
        videoFile = null
    }

    fun setVideoBitrateOnFly(bitrate: Int) {
        videoBitrate = bitrate
    }

    fun setZoom(level: Float) {
        zoom = level
    }

    fun disableAudio() {
        isAudioMuted = true
    }

    fun enableAudio() {
        isAudioMuted = false
    }

    /** Deja [bitmap] sobre el video en [area] (fracciones del cuadro) con la clave [key]; nulo lo quita. */
    fun setOverlay(key: String, bitmap: Bitmap?, area: RectF, alpha: Float) {
        if (bitmap == null) capas.remove(key) else capas[key] = Capa(bitmap, area, alpha)
    }

    fun release() {
        stopRecord()
        stopPreview()
        capas.clear()
        preparado = false
    }
}
