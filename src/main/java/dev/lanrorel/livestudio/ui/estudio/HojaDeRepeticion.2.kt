package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.cromo

// Content of the box that measures the available space: a side-by-side layout when the width
// exceeds the height, and a stacked layout otherwise.
@Composable
private fun BoxWithConstraintsScope.ContenidoDeLaHoja(
    estado: EstadoDeLaRepeticion,
    estadoEfectivo: EstadoDeLaRepeticion,
    tramosDeLaPrevia: List<Tramo>,
    cambiarPorGesto: (EstadoDeLaRepeticion) -> Unit,
    contenidoDeLaPrevia: Function3<Any?, Any?, Any?, Unit>,
    arranqueMs: MutableState<Long>,
    saltos: MutableIntState,
    arrastrando: MutableState<Boolean>,
    cabezaLocal: MutableLongState,
    cabezaEfectiva: Long,
    alArrastrar: (Float) -> Unit,
    alActualizar: () -> Unit,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alCancelar: () -> Unit,
    alEmitir: (Fragmento) -> Unit,
) {
    val ancho = maxWidth
    val alto = maxHeight
    // A square box is not wider than it is tall, so it gets the stacked layout.
    val apaisado = ancho > alto
    val caja = Modifier
        .fillMaxWidth()
        .cromo(MaterialTheme.shapes.large, Cromo.pieza)
        // Absorbs taps so they don't reach whatever lies behind the sheet.
        .pointerInput(Unit) { detectTapGestures { } }
        .padding(
            start = Espacio.md,
            top = Espacio.arribaDeLaHoja,
            end = Espacio.md,
            bottom = Espacio.lg,
        )
    // Width inside the sheet's start and end padding, which is the width that the preview can use.
    val anchoUtil = ancho - 2 * Espacio.md

    if (apaisado) {
        Column(caja, verticalArrangement = Arrangement.spacedBy(Espacio.md)) {
            RotuloDeLaHoja(estado)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.lg),
            ) {
                // The weights 365 and 446 add up to 811. The preview's width factor 0.45006165 is
                // 365 / 811, so changing either weight means changing that factor too.
                Column(
                    Modifier.weight(365f),
                    verticalArrangement = Arrangement.spacedBy(Espacio.sm),
                ) {
                    // The preview gets the same share of the width as its column weight (365 / 811).
                    Previa(
                        estadoEfectivo,
                        tramosDeLaPrevia,
                        (anchoUtil - Espacio.lg) * 0.45006165f,
                        arranqueMs.value,
                        saltos.intValue,
                        arrastrando.value,
                        cambiarPorGesto,
                        { cabeza -> cabezaLocal.longValue = cabeza },
                        contenidoDeLaPrevia,
                    )
                    Transporte(estadoEfectivo, cambiarPorGesto)
                }
                // Only this column scrolls. In landscape the band, durations and actions can be
                // taller than the height left beside the preview.
                Column(
                    Modifier
                        .weight(446f)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Espacio.md),
                ) {
                    Banda(
                        estadoEfectivo,
                        cabezaEfectiva,
                        cambiarPorGesto,
                        alArrastrar,
                        {
                            // When the band reports its change, the effective state goes to
                            // alCambiar first and alActualizar runs after it. Both layouts keep
                            // this order.
                            alCambiar(estadoEfectivo)
                            alActualizar()
                        },
                    )
                    // Durations and actions receive estado, while the preview, transport and band
                    // receive estadoEfectivo.
                    Duraciones(estado, cambiarPorGesto)
                    Acciones(estado, alCancelar, alEmitir)
                }
            }
        }
    } else {
        Column(caja, verticalArrangement = Arrangement.spacedBy(Espacio.md)) {
            RotuloDeLaHoja(estado)
            Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                // When stacked, the preview takes the whole usable width. No column split is
                // subtracted here.
                Previa(
                    estadoEfectivo,
                    tramosDeLaPrevia,
                    anchoUtil,
                    arranqueMs.value,
                    saltos.intValue,
                    arrastrando.value,
                    cambiarPorGesto,
                    { cabeza -> cabezaLocal.longValue = cabeza },
                    contenidoDeLaPrevia,
                )
                Transporte(estadoEfectivo, cambiarPorGesto)
            }
            Banda(
                estadoEfectivo,
                cabezaEfectiva,
                cambiarPorGesto,
                alArrastrar,
                {
                    alCambiar(estadoEfectivo)
                    alActualizar()
                },
            )
            Duraciones(estado, cambiarPorGesto)
            Acciones(estado, alCancelar, alEmitir)
        }
    }
}
