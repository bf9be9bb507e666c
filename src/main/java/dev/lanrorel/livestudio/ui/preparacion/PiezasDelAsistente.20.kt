package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.selection.selectableGroup
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.cromo

// Video quality picker of the setup assistant: the current quality is shown as a tappable row
// that expands into a row of option chips.
@Composable
fun SelectorDeCalidadDelVideo(
    calidad: CalidadDeVideo,
    alElegir: (CalidadDeVideo) -> Unit,
    modificador: Modifier = Modifier,
) {
    // rememberSaveable keeps the open or closed state across configuration changes; the panel
    // starts closed.
    var abierto by rememberSaveable { mutableStateOf(false) }
    Column(
        modifier = modificador.fillMaxWidth(),
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        // The whole header row toggles the panel. Merging descendants with Role.Button makes
        // accessibility services announce the title and current value as one button, which is why
        // both icons carry no description.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .cromo(shape = MaterialTheme.shapes.medium, color = Cromo.pieza)
                .clickable { abierto = !abierto }
                .semantics(mergeDescendants = true) { role = Role.Button }
                .padding(horizontal = MedidaDelAsistente.rellenoDeLaFila, vertical = Espacio.md),
            verticalAlignment = Alignment.CenterVertically,
            horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        ) {
            Icon(
                imageVector = iconoDeCalidad,
                contentDescription = null,
                modifier = Modifier.size(Icono.grande),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
            // Weight 1f gives the texts the width left over, which keeps the arrow at the end of
            // the row. Long values are cut with an ellipsis instead of wrapping.
            Column(
                modifier = Modifier.weight(1f),
                verticalArrangement = Arrangement.spacedBy(Espacio.xs),
            ) {
                Text(
                    text = stringResource(R.string.video_quality_title),
                    color = MaterialTheme.colorScheme.onSurface,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
                Text(
                    text = stringResource(
                        R.string.video_quality_value,
                        stringResource(nombreDeLaCalidad(calidad)),
                        stringResource(detalleDeLaCalidad(calidad)),
                    ),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
            Image(
                painter = painterResource(R.drawable.ic_flecha),
                contentDescription = null,
                modifier = Modifier
                    .size(Icono.chico)
                    .rotate(if (abierto) 90f else 0f),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
            )
        }
        if (abierto) {
            // selectableGroup lets accessibility services treat the chips as one set of choices.
            // Each chip has weight 1f, so all three share the width equally.
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .selectableGroup(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            ) {
                // Picking a chip only reports the choice through alElegir; abierto is left as is,
                // so the panel stays open until the header row is tapped again.
                for (video in ESCALONES_DE_CALIDAD) {
                    val texto = stringResource(nombreDeLaCalidad(video))
                    ChipDeOpcion(
                        texto = texto,
                        elegida = video == calidad,
                        alTocar = { alElegir(video) },
                        modificador = Modifier.weight(1f),
                    )
                }
            }
            Text(
                text = stringResource(R.string.video_quality_hint),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}

/**
 * This order sets the chips from left to right. A calidad not listed here shows no chip as chosen.
 */
private val ESCALONES_DE_CALIDAD = listOf(
    CalidadDeVideo.ALTA, CalidadDeVideo.MEDIA, CalidadDeVideo.BAJA,
)
