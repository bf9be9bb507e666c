package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

/**
 * Botón para abrir o cerrar el bloque de zoom.
 */
@Composable
fun BotonDeZoom(
    nombre: String,
    abierto: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // El estado abierto usa Primary.
    val acento = if (abierto) MaterialTheme.colorScheme.primary else Cromo.accion

    Box(
        modificador
            .size(LsSize.studioAction)
            .cromo(formaRedonda, acento)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                // Selected exposes the open state to accessibility services, since on screen only
                // the colors change between states.
                selected = abierto
            },
        contentAlignment = Alignment.Center,
    ) {
        // No description here, because the merged Box semantics already announce nombre and a
        // second label would duplicate it.
        Icon(
            iconoDeZoom,
            contentDescription = null,
            modifier = Modifier.size(Icono.grande),
            tint = if (abierto) {
                MaterialTheme.colorScheme.onPrimary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
        )
    }
}

/**
 * Muestra la barra de zoom con los límites, el valor actual y los aumentos del equipo.
 */
@Composable
fun BloqueDeZoom(
    zoom: ZoomDelEquipo,
    alCambiarLaBarra: (Float) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The zoom fields pass through unchanged, and this block adds no clamping of its own.
    BarraDeZoom(
        minimo = zoom.minimo,
        maximo = zoom.maximo,
        actual = zoom.actual,
        aumentos = zoom.aumentos,
        alCambiar = alCambiarLaBarra,
        modificador = modificador,
    )
}
