package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.Tipo

/**
 * El campo de la liga. [nombre] nulo muestra el texto de «elegir liga»;
 * [accesible] es la descripción para lectores de pantalla. Toda la fila es un
 * botón que llama a [alTocar].
 */
@Composable
fun FilaDeLaLiga(
    nombre: String?,
    accesible: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Clickable comes before padding, so the touch area and ripple include the padding. Placing it
    // after would shrink the tappable area to the content alone.
    Row(
        modificador
            .fillMaxWidth()
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                // Merging makes this one description stand for the whole row. Screen readers read
                // accesible instead of the label and the name separately, so it has to carry the
                // league or the prompt itself.
                contentDescription = accesible
                // This lets accessibility services announce the merged node as a button.
                role = Role.Button
            }
            .padding(
                horizontal = MedidaDelAsistente.rellenoDeLaFila,
                vertical = Espacio.md,
            ),
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // El trofeo ocupa el lugar del escudo, con el mismo tamaño
        Box(
            Modifier.size(MedidaDelAsistente.escudoChico),
            contentAlignment = Alignment.Center,
        ) {
            // This has no description because the row's merged description covers it.
            Icon(
                imageVector = iconoDeTrofeo,
                contentDescription = null,
                modifier = Modifier.size(MedidaDelAsistente.iconoDeLaLiga),
                tint = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // The weight gives this column only the width left over by the trophy and the arrow. A
        // long name is then cut with an ellipsis rather than pushing the arrow off the row.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            Text(
                stringResource(R.string.asistente_liga_campo),
                style = Tipo.rotuloDeCampo,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
            )
            Text(
                nombre ?: stringResource(R.string.elegir_liga),
                style =
                    MaterialTheme.typography.bodyLarge.copy(
                        fontWeight = FontWeight.SemiBold,
                    ),
                color = if (nombre == null) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // La flecha, girada un cuarto de vuelta
        Image(
            painter = painterResource(R.drawable.ic_flecha),
            contentDescription = null,
            modifier = Modifier
                .size(Icono.chico)
                .rotate(90f),
            colorFilter =
                ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
        )
    }
}
