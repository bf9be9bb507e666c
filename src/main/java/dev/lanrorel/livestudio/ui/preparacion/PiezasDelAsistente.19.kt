package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.ui.theme.Trazo

/** Línea divisoria fina del asistente. */
@Composable
internal fun LineaFinaDelAsistente(modificador: Modifier = Modifier) {
    // An empty box draws only its background, giving a full-width line as thick as Trazo.fino.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(Trazo.fino)
            .background(MaterialTheme.colorScheme.outlineVariant),
    )
}

/**
 * Enlace tenue para agregar un servidor del asistente, con el alto mínimo
 * [MedidaDelAsistente.altoDelEnlace] y el rol de botón para la accesibilidad.
 */
@Composable
internal fun EnlaceDeAgregarServidor(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Clip comes before clickable so the touch ripple stays inside the rounded shape. The height
    // is only a minimum, so larger font scales can still grow the link, and the merged semantics
    // make the text read out as a single button.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = MedidaDelAsistente.altoDelEnlace)
            .clip(MaterialTheme.shapes.small)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) { role = Role.Button },
        contentAlignment = Alignment.CenterStart,
    ) {
        // Long text is cut with an ellipsis on one line, so the link never wraps taller.
        Text(
            text = texto,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
