/*
 * Pointer handler that runs tap detection with an empty callback, so a tap on the video box starts
 * no action.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope

private object DetectorDeToqueDeLaCaja : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        detectTapGestures(onTap = { /* la caja del vídeo no reacciona al toque */ })
    }
}
