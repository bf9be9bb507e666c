package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import dev.lanrorel.livestudio.ui.theme.Movimiento

/**
 * Entry and exit use different easings but the same 220 ms length.
 */
private val ENTRA_LA_HOJA: Easing = Movimiento.desacelerar
private val SALE_LA_HOJA: Easing = Movimiento.acelerar

/**
 * Muestra la hoja de repetición sobre la pantalla de estudio, con un velo detrás que recibe los toques.
 * Mientras la hoja sale, se sigue pintando la última que se mostró. [contenido] es el slot del campo.
 */
@Composable
private fun BoxScope.RepeticionEnLaPantalla(
    estado: EstadoDeLaRepeticion?,
    tramos: List<TramoDeLaPrevia>,
    acciones: AccionesDeEstudio,
    contenido: @Composable BoxScope.() -> Unit,
) {
    // Última hoja mostrada: la animación de salida la sigue pintando cuando [estado] ya es null.
    var ultimaHoja by remember { mutableStateOf<EstadoDeLaRepeticion?>(null) }
    // While the sheet leaves, estado is already null, so this falls back to the last sheet shown.
    // Before any sheet has been shown both are null and nothing is drawn.
    val destino = estado ?: ultimaHoja
    // [SideEffect] guarda la hoja después de componer, nunca desde la composición.
    SideEffect { estado?.let { ultimaHoja = it } }

    // Fade and slide share the same 220 ms length so they end together. The slide lambda returns
    // the full height, so the sheet enters from, and leaves to, just below its own bottom edge.
    AnimatedVisibility(
        visible = estado != null,
        modifier = Modifier.fillMaxSize(),
        enter =
            fadeIn(tween(220, easing = ENTRA_LA_HOJA)) +
                slideInVertically(tween(220, easing = ENTRA_LA_HOJA)) { it },
        exit =
            fadeOut(tween(220, easing = SALE_LA_HOJA)) +
                slideOutVertically(tween(220, easing = SALE_LA_HOJA)) { it },
    ) {
        // During the exit this is the stale last sheet, not the current estado.
        destino?.let { repeticion ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Velo detrás de la hoja: recibe los toques para que no lleguen a lo de detrás.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.scrim.copy(alpha = 0.55f))
                            .pointerInput(Unit) {
                                // Any tap on the veil closes the sheet through the same callback
                                // the sheet itself uses to close.
                                detectTapGestures(onTap = { acciones.alCerrarLaRepeticion() })
                            },
                )

                // La hoja va anclada abajo.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.BottomCenter,
                    ) {
                        HojaDeRepeticion(
                            estado = repeticion,
                            alCambiar = acciones.alCambiarLaRepeticion,
                            alCerrar = acciones.alCerrarLaRepeticion,
                            alEmitir = acciones.alEmitirLaRepeticion,
                            alActualizar = acciones.alActualizarLaRepeticion,
                            tramos = tramos,
                            contenido = contenido,
                        )
                    }
                }
            }
        }
    }
}
