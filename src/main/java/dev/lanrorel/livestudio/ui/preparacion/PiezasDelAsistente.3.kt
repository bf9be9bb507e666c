package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

/** El botón grande (cromo) con texto centrado; muestra el indicador mientras prepara. */
@Composable
fun BotonDeLaPantallaDelAsistente(
    texto: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    preparando: Boolean = false,
) {
    // Taps are ignored while preparing even if habilitado is true, but the button stays fully
    // opaque then. It dims to 0.4 only when disabled and not preparing.
    val sePuedeTocar = habilitado && !preparando
    Box(
        modifier =
            modificador
                .fillMaxWidth()
                .height(LsSize.button)
                .alpha(if (habilitado || preparando) 1f else 0.4f)
                .cromo(MaterialTheme.shapes.medium, MaterialTheme.colorScheme.primary)
                .clickable(enabled = sePuedeTocar, onClick = { alTocar() }),
        contentAlignment = Alignment.Center,
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The indicator sits above the label, xs apart, so the label stays visible while
            // preparing.
            if (preparando) {
                IndicadorDeProgreso()
            }
            Text(
                text = texto,
                style = MaterialTheme.typography.labelLarge,
                color = MaterialTheme.colorScheme.onPrimary,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
                modifier =
                    Modifier.semantics {
                        // Accessibility reports it as disabled whenever taps are ignored,
                        // including while preparing.
                        role = Role.Button
                        if (!sePuedeTocar) disabled()
                    },
            )
        }
    }
}

@Composable
private fun IndicadorDeProgreso() {
    // Read here because MaterialTheme is only available in composition, not inside the Canvas draw
    // block.
    val color = MaterialTheme.colorScheme.onPrimary
    Canvas(modifier = Modifier.size(MedidaDelAsistente.indicadorDeProgreso)) {
        // Draws a three-quarter ring starting at 12 o'clock (-90°), leaving a 90° gap.
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = Trazo.grueso.toPx()),
        )
    }
}
