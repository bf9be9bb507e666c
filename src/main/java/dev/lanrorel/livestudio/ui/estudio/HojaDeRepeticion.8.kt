package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R

// Transport row of the repeat sheet: go to the start, rewind, play or pause and forward, each
// as a button that reports the resulting state through alCambiar.
@Composable
private fun Transporte(
    estado: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // No button changes estado itself; the row redraws only when the caller stores the state
        // passed to alCambiar and recomposes with it.
        BotonDeTransporte(
            nombre = stringResource(R.string.repeticion_al_principio),
            dibujo = DibujoDeTransporte.PRINCIPIO,
        ) { alCambiar(estado.alIrAlPrincipio()) }
        BotonDeTransporte(
            nombre = stringResource(R.string.repeticion_rebobinar),
            dibujo = DibujoDeTransporte.REBOBINAR,
        ) { alCambiar(estado.alRetroceder()) }
        // Label and icon both follow estado.reproduciendo, so while playing this button offers
        // pause and otherwise play, and its spoken name always matches the drawn icon.
        BotonDeTransporte(
            nombre = stringResource(
                if (estado.reproduciendo) R.string.repeticion_pausar
                else R.string.repeticion_reproducir,
            ),
            dibujo = if (estado.reproduciendo) DibujoDeTransporte.PAUSA
                else DibujoDeTransporte.REPRODUCIR,
        ) { alCambiar(estado.alAlternarReproduccion()) }
        BotonDeTransporte(
            nombre = stringResource(R.string.repeticion_avanzar),
            dibujo = DibujoDeTransporte.AVANZAR,
        ) { alCambiar(estado.alAvanzar()) }
    }
}
