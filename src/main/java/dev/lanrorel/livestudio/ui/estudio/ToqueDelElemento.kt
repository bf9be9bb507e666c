package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Gesto construido una vez: detecta los toques sobre el elemento sin hacer nada con ellos.
 */
private val ToqueDelElemento: PointerInputEventHandler = PointerInputEventHandler {
    // The top-level value lets every use share this one handler instance.
    detectTapGestures(onTap = {})
}
