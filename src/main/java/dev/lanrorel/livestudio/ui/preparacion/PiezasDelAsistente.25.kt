package dev.lanrorel.livestudio.ui.preparacion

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
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Una fila simple de una hoja del asistente: solo el nombre, en una línea.
 *
 * La fila elegida se rellena con el color de acción de [Cromo] y lleva canto en
 * `colorScheme.primary`; las no elegidas quedan transparentes y sin canto. Para el
 * lector de pantalla la fila entera se fusiona, se anuncia con [accesible] y se
 * comporta como un botón de radio.
 */
@Composable
fun FilaDeLaHojaSimple(
    nombre: String,
    accesible: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The same shape is passed to cromo, so the fill and the edge follow one outline.
    val forma = MaterialTheme.shapes.medium
    // Padding comes last in the chain, so the click and semantics area covers the full row width,
    // including the horizontal margins.
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.filaDeLaHoja)
            .cromo(
                forma,
                if (elegida) Cromo.accion else Color.Transparent,
                if (elegida) MaterialTheme.colorScheme.primary else null,
                Trazo.grueso,
            )
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // The row's own description is set here, so the merged node announces accesible
                // and not only the visible name.
                contentDescription = accesible
                selected = elegida
                // Selected together with the radio role lets the reader announce whether this row
                // is the chosen one.
                role = Role.RadioButton
            }
            .padding(horizontal = Espacio.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The row height is fixed, so long names are cut to one line with an ellipsis.
        Text(
            text = nombre,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/**
 * La fila de una hoja para crear algo nuevo: ancho completo, borde punteado con el
 * color `outline` del tema y el texto centrado. Para el lector de pantalla se
 * fusiona y se anuncia como botón.
 */
@Composable
fun FilaDeCrearDeLaHoja(texto: String, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // The dashed edge is drawn before clickable, over the whole fixed-height box.
    Box(
        modificador
            .fillMaxWidth()
            .height(MedidaDelAsistente.filaDeCrear)
            .cantoPunteado(MaterialTheme.shapes.medium, MaterialTheme.colorScheme.outline)
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) { role = Role.Button },
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            style = MaterialTheme.typography.titleLarge,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
