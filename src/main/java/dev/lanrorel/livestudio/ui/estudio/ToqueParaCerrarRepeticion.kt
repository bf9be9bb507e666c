package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.ui.input.pointer.PointerInputScope

// Un toque en cualquier lado cierra la repetición.
suspend fun PointerInputScope.toqueParaCerrarRepeticion(
    acciones: AccionesDeEstudio,
) = detectTapGestures(onTap = { acciones.alCerrarLaRepeticion() })
