package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.IntSize

import dev.lanrorel.livestudio.BuildConfig
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.ui.theme.Espacio

// Contenido de la pantalla del estudio: pinza de zoom, barra de arriba, chip de
// depuración, pie de controles, diálogo de parada y repetición.
@Composable
private fun BoxWithConstraintsScope.ContenidoDeLaPantalla(
    modelo: ModeloEstudio,
    acciones: AccionesDeEstudio,
    horizontal: Boolean,
    posicion: MutableState<PosicionDelPanel>,
    guardarPosicion: (Boolean, PosicionDelPanel) -> Unit,
    contenidoDeLaPrevia: @Composable (RepeticionAlAire) -> Unit,
    preguntandoSiParar: MutableState<Boolean>,
) {
    // Tamaño de la pantalla en píxeles, según las restricciones de la caja.
    val pantalla = IntSize(constraints.maxWidth, constraints.maxHeight)
    // Capa de la pinza para el zoom, solo si el equipo lo ofrece.
    if (modelo.estado.zoom.ofrecido) {
        // Placed first so it lies beneath the other controls, which receive touches before the
        // pinch layer.
        CapaDeLaPinza(
            zoom = modelo.estado.zoom,
            alPedirZoom = acciones.alFijarZoom,
            modificador = Modifier.fillMaxSize(),
        )
    }
    // Marcador al aire: solo emitiendo.
    if (modelo.estado.emitiendo) {
        BarraDeArriba(
            estado = modelo.estado,
            sinRed = modelo.sinRed,
            modificador = Modifier
                .align(Alignment.TopStart)
                .padding(
                    start = if (horizontal) Espacio.lg else Espacio.md,
                    top = if (horizontal) Espacio.lg else BarraDeArribaSeparacion,
                    end = if (horizontal) Espacio.lg else Espacio.md,
                ),
        )
    }
    // Chip de la fuente de archivo al aire (solo depuración).
    if (BuildConfig.DEBUG) {
        // Landscape pins the chip bottom-left; portrait centres it vertically on the left edge.
        ChipDeFuenteDeArchivo(
            fuente = modelo.fuenteDeArchivoAlAire,
            alAlternar = acciones.alAlternarFuenteDeArchivo,
            modificador = if (horizontal) {
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(
                        start = Espacio.lg,
                        bottom = Espacio.md,
                    )
            } else {
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = Espacio.md)
            },
        )
    }
    // Reading the state here makes this content recompose when the panel moves, and the footer
    // gets only the plain value.
    val panel = posicion.value
    PieDeControles(
        modelo = modelo,
        acciones = acciones,
        horizontal = horizontal,
        pantalla = pantalla,
        posicion = panel,
        cambiarPosicion = remember(posicion) {
            { nueva: PosicionDelPanel -> posicion.value = nueva }
        },
        confirmarPosicion = remember(guardarPosicion, horizontal, posicion) {
            { guardarPosicion(horizontal, posicion.value) }
        },
        alSumarGol = acciones.alSumarGol,
        pedirParada = remember { { preguntandoSiParar.value = true } },
        modificador = Modifier.align(Alignment.BottomCenter),
    )
    // Confirmación de fin de emisión.
    if (preguntandoSiParar.value) {
        DialogoDeParada(
            alConfirmar = remember(acciones) {
                {
                    // The flag is cleared before the stop action runs, so the dialog closes
                    // whatever that action does.
                    preguntandoSiParar.value = false
                    acciones.alPararLaEmision()
                }
            },
            alCancelar = remember { { preguntandoSiParar.value = false } },
        )
    }
    // Called last so the replay is drawn above every other layer in the box.
    RepeticionEnLaPantalla(
        scope = this,
        repeticion = modelo.estado.repeticion,
        tramosDeLaPrevia = modelo.estado.tramosDeLaPrevia,
        acciones = acciones,
        contenidoDeLaPrevia = contenidoDeLaPrevia,
    )
}
