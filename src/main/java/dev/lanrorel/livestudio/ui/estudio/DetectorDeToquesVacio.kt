package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

/**
 * Detector que consume los toques sobre el lienzo sin hacer nada con ellos.
 */
internal val detectorDeToquesVacio: suspend PointerInputScope.() -> Unit = {
    detectTapGestures(onTap = {})
}
