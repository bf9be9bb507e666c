package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.ui.nombreDeEscena
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo

// Lays the scenes out in a row and draws each one as a selectable, labelled box.
@Composable
fun FilaDeEscenas(
    escenaActiva: Escena,
    alElegir: (Escena) -> Unit,
    modificador: Modifier = Modifier,
) {
    Row(
        modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
        verticalAlignment = Alignment.Top,
    ) {
        // Boxes follow Escena's declaration order; each new entry adds a box and narrows the rest.
        Escena.entries.forEach { escena ->
            val nombre = stringResource(escena.nombreDeEscena())
            // Escena is an enum, so exactly one box is marked active.
            val activa = escena == escenaActiva
            val descripcionEscena =
                stringResource(
                    if (activa) {
                        R.string.pulido_cd_escena_al_aire
                    } else {
                        R.string.pulido_cd_escena_fuera
                    },
                    nombre,
                )
            // weight(1f) splits the row width evenly after the xs gaps. The active box stays
            // clickable too, so alElegir can receive the scene already active.
            Box(
                modifier =
                    Modifier
                        .weight(1f)
                        .height(LsSize.studioAction)
                        .cromo(
                            shape = MaterialTheme.shapes.medium,
                            color = if (activa) MaterialTheme.colorScheme.primary else Cromo.accion,
                        ).clickable { alElegir(escena) }
                        .semantics(mergeDescendants = true) {
                            // mergeDescendants folds the Text into this node, so accessibility
                            // services read descripcionEscena once, as a button whose selected
                            // state follows activa.
                            role = Role.Button
                            contentDescription = descripcionEscena
                            selected = activa
                        },
                contentAlignment = Alignment.Center,
            ) {
                // One line with an ellipsis keeps long translated names inside the fixed
                // studioAction height.
                Text(
                    nombre,
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = if (activa) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis,
                )
            }
        }
    }
}
