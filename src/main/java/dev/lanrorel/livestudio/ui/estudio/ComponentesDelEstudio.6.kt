package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado
import dev.lanrorel.livestudio.ui.theme.extra

// ─── Botón de emisión e indicador de destino ─────────────────────────────────

/**
 * Botón de acción del estudio. `secundaria` lo muestra con fondo transparente y borde y
 * texto del color al aire en lugar del color primario.
 */
@Composable
fun BotonDeEmision(
    texto: String,
    nombre: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    secundaria: Boolean = false,
) {
    val forma = MaterialTheme.shapes.medium
    val fondo = if (secundaria) Color.Transparent else MaterialTheme.colorScheme.primary
    val borde = if (secundaria) MaterialTheme.estado.alAire else MaterialTheme.colorScheme.primary
    val texto2 = when {
        secundaria -> MaterialTheme.estado.alAire
        // A secondary button keeps the on-air text colour even when disabled; only the alpha marks
        // that state.
        habilitado -> MaterialTheme.colorScheme.onPrimary
        else -> MaterialTheme.colorScheme.onSurface
    }
    Box(
        modifier = modificador
            .height(LsSize.studioAction)
            .alpha(if (habilitado) 1f else 0.35f)
            .cromo(forma, fondo, borde, Trazo.fino)
            .clickable(enabled = habilitado, onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) {
        // Kept to one line with an ellipsis so long labels cannot grow past the fixed action
        // height.
        Text(
            text = texto,
            style = MaterialTheme.typography.titleLarge,
            color = texto2,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * Chip de un destino de stream en Estudio: punto de estado + nombre. Es SOLO indicador,
 * no un toggle. El color del punto lo da [colorDeDestino] según el [EstadoConexion].
 */
@Composable
fun ChipDeDestino(
    nombre: String,
    estado: EstadoConexion,
    modificador: Modifier = Modifier,
) {
    // The state is resolved to a word so the spoken description carries it, since the dot's colour
    // alone conveys nothing to screen readers.
    val etiquetaEstado = stringResource(palabraDeDestino(estado))
    val descripcion = stringResource(R.string.cd_destino_estado, nombre, etiquetaEstado)
    // `cromo` comes before padding, so the shape, fill and border enclose the padded content.
    Row(
        modifier = modificador
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = MaterialTheme.extra.studioPanel,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .semantics(mergeDescendants = true) { contentDescription = descripcion }
            .padding(horizontal = Espacio.md, vertical = Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
    ) {
        // Only a coloured dot; the chip has no click handler, matching its indicator-only role.
        PuntoDeEstado(colorDeDestino(estado))
        Text(
            text = nombre,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            softWrap = false,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
