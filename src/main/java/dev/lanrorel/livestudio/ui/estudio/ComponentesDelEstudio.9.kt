package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra

/** Banda de aviso (warning) con texto + acción opcional, en el lenguaje del cromo HUD. */
@Composable
fun LineaDeAviso(
    texto: String,
    modificador: Modifier = Modifier,
    textoBoton: String? = null,
    alTocarBoton: (() -> Unit)? = null,
) {
    val warn = MaterialTheme.extra.warn
    Row(
        modificador
            .fillMaxWidth()
            .cromo(MaterialTheme.shapes.small, MaterialTheme.colorScheme.tertiaryContainer, warn)
            .padding(Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the message all the width the button leaves, so a long message wraps
        // instead of pushing the button off the row.
        Text(
            texto,
            color = MaterialTheme.colorScheme.onTertiaryContainer,
            style = MaterialTheme.typography.bodySmall,
            modifier = Modifier.weight(1f),
        )
        // The button is only shown when both its label and its action are given
        if (textoBoton != null && alTocarBoton != null) {
            // The padding comes after clickable, so the padded area is clickable too; the height
            // keeps the target at LsSize.touch.
            Box(
                Modifier
                    .height(LsSize.touch)
                    .cromo(MaterialTheme.shapes.small, warn, warn)
                    .clickable(onClick = alTocarBoton)
                    .semantics(mergeDescendants = true) {
                        // mergeDescendants makes the box and its inner Text one accessibility
                        // node, announced as a button labelled with textoBoton.
                        role = Role.Button
                        contentDescription = textoBoton
                    }
                    .padding(horizontal = Espacio.lg),
                contentAlignment = Alignment.Center,
            ) {
                // Kept to one line so the label fits the fixed button height.
                Text(
                    textoBoton,
                    color = MaterialTheme.colorScheme.onTertiary,
                    style = MaterialTheme.typography.titleSmall,
                    maxLines = 1,
                )
            }
        }
    }
}
