package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.ui.input.pointer.AwaitPointerEventScope

/**
 * Sigue el gesto sobre la barra desde que el dedo baja hasta que se despega.
 * Cada posición se pide con [pedirEnLaPosicion] y la última se entrega a
 * [soltarEn]. [posicionDe] convierte la x del puntero y el ancho de la barra
 * en una posición.
 */
internal suspend fun AwaitPointerEventScope.arrastrarZoom(
    deDerechaAIzquierda: Boolean,
    pedirEnLaPosicion: (Float) -> Unit,
    soltarEn: (Float) -> Unit,
    posicionDe: (deDerechaAIzquierda: Boolean, x: Float, ancho: Int) -> Float,
) {
    // Unconsumed downs are not required, so the drag starts even when another handler has already
    // consumed the touch.
    val abajo = awaitFirstDown(requireUnconsumed = false)
    var posicion = posicionDe(deDerechaAIzquierda, abajo.position.x, size.width)
    pedirEnLaPosicion(posicion)
    abajo.consume()

    while (true) {
        val evento = awaitPointerEvent()
        // If the first finger's change is missing from the event, the drag ends and the last
        // position is released.
        val cambio = evento.changes.firstOrNull { it.id == abajo.id } ?: break
        if (!cambio.pressed) break
        posicion = posicionDe(deDerechaAIzquierda, cambio.position.x, size.width)
        pedirEnLaPosicion(posicion)
        cambio.consume()
    }
    soltarEn(posicion)
}
