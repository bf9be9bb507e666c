package dev.lanrorel.livestudio.ui.estudio

import android.content.Context
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.calculateZoom
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import dev.lanrorel.livestudio.core.EncajeDelPanel
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.core.Punto
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.core.fraccionDe
import dev.lanrorel.livestudio.ui.theme.Aparicion

/** Duraciones y curvas del despliegue de una fila del panel: entra desplegándose y sale recogiéndose. */
private const val DURACION_ENTRADA = 200

/**
 * Leaving is shorter than entering.
 */
private const val DURACION_SALIDA = 150
private const val FRACCION_DE_DESLIZADO = 4
private val ENTRA_LA_FILA: Easing = Aparicion.entra
private val SALE_LA_FILA: Easing = Aparicion.sale

/** El tamaño medido del panel. */
private var MutableState<IntSize>.tamanoDelPanel: IntSize
    get() = this.value
    set(tamaño) {
        this.value = tamaño
    }

/** El punto de anclaje del panel. */
private var MutableState<Offset>.anclaDelPanel: Offset
    get() = this.value
    set(ancla) {
        this.value = ancla
    }

/** Si el ancla del panel ya fue medida. */
private var MutableState<Boolean>.anclaMedida: Boolean
    get() = this.value
    set(medida) {
        this.value = medida
    }

/** El corrimiento actual del panel. */
private var MutableState<IntOffset>.corrimiento: IntOffset
    get() = this.value
    set(destino) {
        this.value = destino
    }

/** Donde estaba el panel cuando empezó el arrastre. */
private var MutableState<Punto>.baseDelArrastre: Punto
    get() = this.value
    set(base) {
        this.value = base
    }

private var MutableState<Boolean>.arrastrando: Boolean
    get() = this.value
    set(verdad) {
        this.value = verdad
    }

/** Lleva el corrimiento al destino solo si cambió. */
private fun aplicarCorrimiento(
    destino: IntOffset,
    corrimiento: MutableState<IntOffset>,
) {
    // Writes only when the value differs.
    if (destino != corrimiento.corrimiento) {
        corrimiento.corrimiento = destino
    }
}

private fun RegresoAlArmado.abrirSegunSiHayAlAire(
    contexto: Context,
    modelo: ModeloEstudio,
) {
    // An empty list of outputs counts as nothing on air.
    val hayAlAire = modelo.estado.salidas.any { it.estado == EstadoConexion.AL_AIRE }
    abrir(contexto, hayAlAire)
}

/**
 * Arrastra el panel con el dedo: a la posición donde estaba al empezar
 * se le suma el desplazamiento total del dedo desde ahí.
 */
private fun moverPanelArrastrado(
    alMoverPanel: (Punto) -> Unit,
    ajuste: EncajeDelPanel,
    baseDelArrastre: MutableState<Punto>,
    total: androidx.compose.ui.geometry.Offset,
) {
    // Position is base plus total finger travel since the drag began, not per-event deltas. For
    // example, base (100, 50) and total (20, −10) give (120, 40), which goes through fraccionDe
    // with the panel's fit.
    alMoverPanel(
        fraccionDe(
            Punto(baseDelArrastre.baseDelArrastre.x + total.x, baseDelArrastre.baseDelArrastre.y + total.y),
            ajuste,
        ),
    )
}

private fun soltarPanelArrastrado(
    alSoltarPanel: () -> Unit,
    arrastrando: MutableState<Boolean>,
) {
    // The flag is cleared before the callback, so repeated releases call alSoltarPanel only once
    // per drag.
    if (arrastrando.arrastrando) {
        arrastrando.arrastrando = false
        alSoltarPanel()
    }
}

/**
 * Arma o desarma una fila del panel con la misma cadencia:
 * aparece desplegándose y se va recogiéndose.
 */
@Composable
private fun Despliegue(
    visible: Boolean,
    contenido: @Composable () -> Unit,
) {
    // Arranca asentada: lo ya visible al componerse no anima, y solo los
    // cambios posteriores despliegan o recogen.
    val visibilidad = remember { MutableTransitionState(visible) }
    // Assigned on every recomposition; the remembered transition state only animates when this
    // value actually changes.
    visibilidad.targetState = visible

    AnimatedVisibility(
        visibleState = visibilidad,
        enter =
            fadeIn(tween(DURACION_ENTRADA, easing = ENTRA_LA_FILA)) +
                slideInVertically(tween(DURACION_ENTRADA, easing = ENTRA_LA_FILA)) { alto ->
                    -alto / FRACCION_DE_DESLIZADO
                } +
                expandVertically(
                    animationSpec = tween(DURACION_ENTRADA, easing = ENTRA_LA_FILA),
                    expandFrom = Alignment.Top,
                ),
        exit =
            fadeOut(tween(DURACION_SALIDA, easing = SALE_LA_FILA)) +
                slideOutVertically(tween(DURACION_SALIDA, easing = SALE_LA_FILA)) { alto ->
                    -alto / FRACCION_DE_DESLIZADO
                } +
                shrinkVertically(
                    animationSpec = tween(DURACION_SALIDA, easing = SALE_LA_FILA),
                    shrinkTowards = Alignment.Top,
                ),
    ) {
        // Mientras no esté asentada (entrando o saliendo), la fila no recibe toques.
        val enReposo = visibilidad.currentState && visibilidad.isIdle
        Box(
            Modifier
                .clipToBounds()
                .then(if (enReposo) Modifier else Modifier.sinToques()),
            contentAlignment = Alignment.TopStart,
        ) {
            contenido()
        }
    }
}

/** Modificador que se traga los toques: los consume todos sin hacer nada con ellos. */
private fun Modifier.sinToques(): Modifier =
    pointerInput(Unit) {
        while (true) {
            awaitPointerEventScope {
                // Consumes every change in the Initial pass, before the row's content sees it, so
                // nothing inside reacts while the row is entering or leaving. The loop never ends
                // on its own; it stops only when the modifier leaves the composition.
                awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
            }
        }
    }

/**
 * Recibe el gesto de pinza por encima del contenido. No consume el gesto ni
 * un solo cambio de puntero, así que los toques siguen llegando a lo que
 * está debajo.
 */
@Composable
private fun CapaDeLaPinza(
    zoom: ZoomDelEquipo,
    alPedirZoom: (Float) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Estas referencias nunca cambian de identidad: la corrutina pointerInput
    // capta este gesto una sola vez y lee siempre el valor más nuevo a través de ellas.
    val ultimoZoom by rememberUpdatedState(zoom)
    val pedirZoom by rememberUpdatedState(alPedirZoom)
    Box(
        modificador.pointerInput(Unit) {
            awaitEachGesture {
                // Con un solo dedo no hay zoom: el gesto lo siguen viendo y
                // consumiendo quienes están debajo con sus toques normales.
                awaitFirstDown(requireUnconsumed = false)
                do {
                    val cambio = awaitPointerEvent(PointerEventPass.Initial)
                    // Zoom is requested only while more than one finger is down. calculateZoom is
                    // the spread ratio since the previous event, so it multiplies the latest
                    // scale: escala 2.0 and a ratio of 1.1 request 2.2.
                    if (cambio.changes.count { it.pressed } > 1) {
                        val zoomAhora = ultimoZoom
                        pedirZoom(zoomAhora.escala * cambio.calculateZoom())
                    }
                } while (cambio.changes.any { it.pressed })
            }
        },
    )
}
