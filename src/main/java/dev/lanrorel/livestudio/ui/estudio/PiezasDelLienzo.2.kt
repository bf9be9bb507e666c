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
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Un botón sobre el lienzo. `primario` lo vuelve el botón de acción:
 * varía de color, no deja de existir.
 */
@Composable
fun BotonDelLienzo(
    texto: String,
    nombre: String,
    alTocar: () -> Unit,
    habilitado: Boolean = true,
    primario: Boolean = false,
) {
    // Modifier order matters: alpha comes first so the fill and border fade too when disabled, and
    // padding comes after clickable so the padded area is still touchable.
    Box(
        modifier = Modifier
            .height(LsSize.chipDeDuracion)
            .alpha(if (habilitado) 1f else 0.35f)
            // Capa 1: la silueta (relleno + borde). El primario va sin borde;
            // el resto toma el gris neutro (outlineVariant).
            .cromo(
                MaterialTheme.shapes.medium,
                color = if (primario) MaterialTheme.colorScheme.primary else Cromo.accion,
                border = if (primario) null else MaterialTheme.colorScheme.outlineVariant,
            )
            .clickable(enabled = habilitado, onClick = alTocar)
            // Capa 2: semántica de botón para accesibilidad.
            .semantics(mergeDescendants = true) {
                role = Role.Button
                // Screen readers use nombre as the label, so it can be more descriptive than the
                // short visible texto.
                contentDescription = nombre
                // Mirrors clickable(enabled = habilitado), since the 0.35 alpha only dims the
                // button visually.
                if (!habilitado) disabled()
            }
            .padding(horizontal = Espacio.md),
        contentAlignment = Alignment.Center,
    ) {
        // One line only, because the box height is fixed; the text color follows the fill.
        Text(
            text = texto,
            color = if (primario) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            style = Tipo.chipDeDuracion,
        )
    }
}
