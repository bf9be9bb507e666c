package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.runtime.State
import dev.lanrorel.livestudio.core.ZoomDelEquipo

/**
 * Zoom actual de la capa de la pinza, leído del delegado en el momento de uso y no una sola vez
 * al montar.
 */
internal fun capaDeLaPinzaUltimoZoom(
    ultimoZoomDelegate: State<ZoomDelEquipo>,
): ZoomDelEquipo = ultimoZoomDelegate.value

/**
 * El modo de PEDIR un zoom, leído del delegado en el momento de la pinza.
 */
internal fun capaDeLaPinzaPedirZoom(pedirZoomDelegate: State<(Float) -> Unit>): (Float) -> Unit =
    pedirZoomDelegate.value

/**
 * ¿Vale la pena MANDAR un pedido de zoom? Sí cuando la diferencia llega al 1% del mayor de los
 * dos valores (en valor absoluto).
 */
internal fun seMovioLoSuficiente(pedido: Float, ultimo: Float): Boolean {
    // When both values are 0 the threshold is 0, so this returns true. Example: last 2.0 and
    // request 2.01 gives 0.01 < 0.0201, false; 2.03 gives true.
    return kotlin.math.abs(pedido - ultimo) >= maxOf(kotlin.math.abs(pedido), kotlin.math.abs(ultimo)) * 0.01f
}
