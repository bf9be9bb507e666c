package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.runtime.MutableState
import androidx.compose.ui.input.pointer.PointerInputScope

import dev.lanrorel.livestudio.core.EditorDelLienzo
import dev.lanrorel.livestudio.core.EstadoDelEditor

/**
 * Crea el detector que cierra el panel abierto al tocar el lienzo.
 */
internal fun detectorDeToquesCierre(
    estado: MutableState<EstadoDelEditor>,
): suspend PointerInputScope.() -> Unit = {
    detectTapGestures(onTap = {
        estado.value = EditorDelLienzo.cerrarElPanel(estado.value)
    })
}
