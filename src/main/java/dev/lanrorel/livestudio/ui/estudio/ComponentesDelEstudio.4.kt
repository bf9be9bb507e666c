package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra
import dev.lanrorel.livestudio.ui.theme.formaRedonda

// Desplazamiento vertical del disco hacia arriba dentro del tirador.
private val AireDelTirador = 0f

/** Tirador del panel: avisa del inicio del arrastre, del desplazamiento
 *  acumulado desde ese inicio y del final o la cancelación del gesto. */
@Composable
fun TiradorDelPanel(
    nombre: String,
    alEmpezarArrastre: () -> Unit,
    alArrastrar: (Offset) -> Unit,
    alSoltar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The handler reads these states when events arrive, so newer callbacks take effect without
    // restarting the gesture.
    val empezar = rememberUpdatedState(alEmpezarArrastre)
    val arrastrar = rememberUpdatedState(alArrastrar)
    val soltar = rememberUpdatedState(alSoltar)
    // The State holders keep their identity across recompositions, so the handler is built once
    // and pointerInput(Unit) never restarts.
    val gestosDeArrastre = remember(empezar, soltar, arrastrar) {
        PointerInputEventHandler { eventos ->
            var acumulado = Offset.Zero
            // Deltas are summed so alArrastrar always gets the total since the gesture began, e.g.
            // deltas (3,0) then (2,1) give (5,1).
            eventos.detectDragGestures(
                onDragStart = {
                    acumulado = Offset.Zero
                    empezar.value()
                },
                onDragEnd = { soltar.value() },
                onDragCancel = { soltar.value() },
                onDrag = { cambio, delta ->
                    cambio.consume()
                    acumulado += delta
                    arrastrar.value(acumulado)
                },
            )
        }
    }

    Box(
        modificador
            .size(LsSize.studioAction)
            .pointerInput(Unit, gestosDeArrastre)
            .semantics(mergeDescendants = true) {
                // The disc icon has no description of its own, so this merged name is the only one
                // read out.
                contentDescription = nombre
            },
        contentAlignment = Alignment.BottomEnd,
    ) {
        // Negative y lifts the disc by AireDelTirador dp from the bottom-end corner.
        Box(
            Modifier
                .size(LsSize.touch)
                .offset(y = -AireDelTirador.dp)
                .testTag("tirador.disco")
                .cromo(
                    formaRedonda,
                    MaterialTheme.extra.studioPanel,
                    MaterialTheme.colorScheme.outlineVariant,
                ),
            contentAlignment = Alignment.Center,
        ) {
            Icon(
                imageVector = iconoDeMover,
                contentDescription = null,
                modifier = Modifier.size(Icono.chico),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
    }
}
