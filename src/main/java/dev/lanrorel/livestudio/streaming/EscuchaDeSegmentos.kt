package dev.lanrorel.livestudio.streaming

import android.util.Log
import com.pedro.library.base.recording.RecordController

/** Deja en el log los cambios de estado y los fallos del grabador de segmentos. */
class EscuchaDeSegmentos : RecordController.Listener {

    override fun onStatusChange(status: RecordController.Status) {
        Log.i("LiveStudio", "segmento: $status")
    }

    /**
     * Failures are only logged here; nothing else is told about them.
     */
    override fun onError(e: Exception) {
        Log.e("LiveStudio", "segmento: fallo del grabador", e)
    }
}
