package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputEventHandler

/**
 * Detector de pulsación del diálogo de borrado de equipo: recibe los toques con un `onTap`
 * vacío, así que los consume sin hacer nada.
 */
internal val DetectorDeToqueEquipo: PointerInputEventHandler =
    PointerInputEventHandler { detectTapGestures(onTap = {}) }
