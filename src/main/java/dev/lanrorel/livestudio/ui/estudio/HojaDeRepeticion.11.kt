package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo

// Refresh chip with a localized label and a matching accessibility description.
@Composable
private fun ChipDeActualizar(
    segundos: Int,
    alTocar: () -> Unit,
) {
    val texto = stringResource(R.string.repeticion_actualizar, segundos)
    val descripcion = stringResource(R.string.cd_repeticion_actualizar, segundos)
    Box(
        modifier =
            Modifier
                .height(LsSize.touch)
                .cromo(MaterialTheme.shapes.medium, accentTop = Cromo.accion, hairline = MaterialTheme.colorScheme.outlineVariant)
                .clickable(onClick = { alTocar() })
                .semantics(mergeDescendants = true) {
                    // The clickable modifier is given no role, so the button role is declared here
                    // for accessibility services.
                    role = Role.Button
                    // This description replaces the merged Text label, so screen readers announce
                    // it instead of the visible string.
                    contentDescription = descripcion
                }.padding(horizontal = Espacio.rellenoDelChipDeDuracion),
        contentAlignment = Alignment.Center,
    ) {
        // The chip height is fixed at LsSize.touch, so one line keeps a longer localized label
        // from wrapping beyond it.
        Text(texto, style = Tipo.chipDeDuracion, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
    }
}
