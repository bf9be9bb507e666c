package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo

// Row of the sheet with the cancel and emit buttons.
@Composable
private fun Acciones(
    estado: EstadoDeLaRepeticion,
    alCancelar: () -> Unit,
    alEmitir: (Fragmento) -> Unit,
) {
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Cancel has a transparent fill, so only its outline marks its bounds.
        BotonDeLaHoja(
            texto = stringResource(R.string.repeticion_cancelar),
            fondo = Color.Transparent,
            contenido = MaterialTheme.colorScheme.onSurface,
            borde = MaterialTheme.colorScheme.outlineVariant,
            estilo = Tipo.accionDeLaHoja,
            alTocar = alCancelar,
            modificador = Modifier.weight(0.387f),
        )
        // Emit stays disabled until hayGrabado is true. The fragment is read from estado when the
        // button is tapped, not when the row is built. Its 0.613 weight pairs with cancel's 0.387
        // to total 1, splitting the width left after the Espacio.sm gap.
        BotonDeLaHoja(
            texto = stringResource(R.string.repeticion_emitir),
            fondo = MaterialTheme.colorScheme.primary,
            contenido = MaterialTheme.colorScheme.onPrimary,
            borde = MaterialTheme.colorScheme.primary,
            estilo = Tipo.accionPrincipalDeLaHoja,
            alTocar = { alEmitir(estado.fragmento) },
            habilitado = estado.hayGrabado,
            modificador = Modifier.weight(0.613f),
        )
    }
}
