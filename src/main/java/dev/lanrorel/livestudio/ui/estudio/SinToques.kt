package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.PointerInputScope

// Consume todos los toques en la fase Initial, antes de que los eventos lleguen a los hijos.

suspend fun PointerInputScope.sinToques() {
    awaitPointerEventScope {
        while (true) {
            val evento = awaitPointerEvent(PointerEventPass.Initial)
            // This never exits by itself. Only cancelling the pointer input coroutine stops it.
            evento.changes.forEach { it.consume() }
        }
    }
}
