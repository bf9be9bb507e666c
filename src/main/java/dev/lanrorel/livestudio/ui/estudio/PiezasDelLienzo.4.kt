package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Slider
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo
import kotlin.math.roundToInt

/**
 * Fila de opacidad: rótulo, deslizador y el porcentaje actual.
 */
@Composable
fun FilaDeOpacidad(
    opacidad: Float,
    alCambiar: (Float) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        RotuloDelAjuste(stringResource(R.string.lienzo_opacidad))
        // With the default 0 to 1 range, three steps give five stops: 0, 0.25, 0.5, 0.75 and 1.
        Slider(
            value = opacidad,
            // Solo avisa cuando el valor cambia de verdad.
            onValueChange = { valor -> if (valor != opacidad) alCambiar(valor) },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Espacio.sm),
            steps = 3,
        )
        // Shows opacity as a whole percent, so 0.75 reads as 75; rounding also turns a value like
        // 0.7499 into 75.
        Text(
            text = stringResource(R.string.lienzo_opacidad_valor, (opacidad * 100).roundToInt()),
            color = MaterialTheme.colorScheme.onSurface,
            style = Tipo.chipDeEstado,
        )
    }
}
