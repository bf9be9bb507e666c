package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import dev.lanrorel.livestudio.ui.theme.Espacio

// Footer of the destinations step: a divider, an optional note and the action button.
@Composable
fun PieDelPasoDeDestinos(
    texto: String,
    habilitado: Boolean,
    motivo: String?,
    preparando: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Top padding separates the footer from the step content above it.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .padding(top = Espacio.lg),
        verticalArrangement = Arrangement.spacedBy(Espacio.md),
        horizontalAlignment = Alignment.Start,
    ) {
        LineaFinaDelAsistente()
        // A nested column keeps the note closer to the button (sm) than to the divider (md).
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.Start,
        ) {
            // A null motivo drops the note, and spacedBy then adds no gap above the button. The
            // note shows whether or not the button is enabled.
            if (motivo != null) {
                Text(
                    text = motivo,
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Center,
                )
            }
            BotonDeLaPantallaDelAsistente(
                texto = texto,
                habilitado = habilitado,
                preparando = preparando,
                alTocar = alTocar,
            )
        }
    }
}
