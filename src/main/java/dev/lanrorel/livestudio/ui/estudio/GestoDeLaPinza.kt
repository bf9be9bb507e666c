package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import dev.lanrorel.livestudio.core.AumentosDeZoom
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import kotlin.math.max
import kotlin.math.min

/**
 * Sigue un gesto de pellizcar con dos dedos y pide el zoom correspondiente con [pedirZoom]. Durante el
 * gesto solo pide cuando el ratio se movió lo suficiente; al soltar, pide una vez más el ratio final si
 * no era el último pedido.
 *
 * [ultimoZoom] y [pedirZoom] llegan como estado para leer siempre sus valores más recientes.
 */
internal suspend fun AwaitPointerEventScope.gestoDeLaPinza(
    ultimoZoom: State<ZoomDelEquipo>,
    pedirZoom: State<(Float) -> Unit>,
) {
    awaitFirstDown(requireUnconsumed = false)
    val zoom = ultimoZoom.value
    // A non-finite or non-positive current zoom falls back to 1, so the divisions below stay
    // finite.
    val zoomDePartida = if (zoom.actual.isFinite() && zoom.actual > 0f) zoom.actual else 1f
    // Escala relativa al zoom de partida, limitada al rango del equipo pero admitiendo siempre 1.
    val escalaMinima = min(zoom.minimo / zoomDePartida, 1f)
    // For example, minimo 1, maximo 10 and actual 2 give a scale range of 0.5..5.
    val escalaMaxima = max(zoom.maximo / zoomDePartida, 1f)
    var zoomFinal = 1f
    // Último ratio pedido; arranca en el zoom de partida.
    var ultimoPedido = zoomDePartida

    while (true) {
        val evento = awaitPointerEvent()
        val cambio = evento.calculateZoom()
        // Only two or more pressed pointers with a finite, positive factor other than 1 change the
        // zoom. One-finger events still reach the release check.
        if (evento.changes.count { it.pressed } >= 2 && cambio.isFinite() && cambio > 0f && cambio != 1f) {
            // zoomFinal accumulates the per-event factors relative to the starting zoom.
            zoomFinal = (zoomFinal * cambio).coerceIn(escalaMinima, escalaMaxima)
            val ratio = AumentosDeZoom.ratioDeLaPinza(zoomDePartida * zoomFinal, zoom.minimo, zoom.maximo)
            // Se pide solo cuando el ratio cambió lo suficiente, no en cada evento de puntero.
            if (seMovioLoSuficiente(ratio, ultimoPedido)) {
                ultimoPedido = ratio
                pedirZoom.value(ratio)
            }
            evento.changes.forEach { it.consume() }
        }
        // The gesture ends only when no pointer remains pressed.
        if (evento.changes.none { it.pressed }) break
    }
    // Al soltar se manda el ratio final, por si el último paso quedó bajo el umbral.
    val ratio = AumentosDeZoom.ratioDeLaPinza(zoomDePartida * zoomFinal, zoom.minimo, zoom.maximo)
    if (ratio != ultimoPedido) pedirZoom.value(ratio)
}
