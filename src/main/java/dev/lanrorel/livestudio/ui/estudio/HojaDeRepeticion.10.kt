package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo

// Draws the repetition band: a label with the available time, an update chip once at least
// one second of new material exists, and the track with the fragment below. While nothing
// has been recorded it shows a loading or empty placeholder instead.
@Composable
private fun Banda(
    estado: EstadoDeLaRepeticion,
    cabezaMs: Long,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit = {},
    alActualizar: () -> Unit = {},
) {
    // Without a recording, neither the track nor the chip is composed. Only the placeholder is
    // shown.
    if (!estado.hayGrabado) {
        Text(
            text = if (estado.cargando) {
                stringResource(R.string.repeticion_cargando)
            } else {
                stringResource(R.string.repeticion_sin_grabado)
            },
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    val etiqueta = stringResource(
        R.string.repeticion_banda,
        textoDeTiempo(estado.disponibleMs),
    )
    // Rounded to the nearest second
    val segundosNuevos = ((estado.nuevoMs + 500L) / 1_000L).toInt()
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            // The label's weight uses fill = false, so it takes only the width it needs and
            // shrinks with an ellipsis when space runs short. This leaves the chip its full width.
            Text(
                text = etiqueta.uppercase(),
                modifier = Modifier.weight(1f, fill = false),
                color = MaterialTheme.colorScheme.onSurface,
                style = Tipo.etiquetaEnMayusculas,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // Showing the chip only from 1000 ms keeps its count at 1 or more, since (1000 + 500)
            // / 1000 = 1. Values below a second never show the chip, even though 500 to 999 ms
            // would round to 1.
            if (estado.nuevoMs >= 1_000L) {
                ChipDeActualizar(segundos = segundosNuevos, alTocar = alActualizar)
            }
        }
        PistaConElFragmento(
            estado = estado,
            cabezaMs = cabezaMs,
            alCambiar = alCambiar,
            alArrastrar = alArrastrar,
        )
    }
}
