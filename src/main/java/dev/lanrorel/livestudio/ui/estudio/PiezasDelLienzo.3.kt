package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo

/**
 * Fila de opción con casilla seleccionable: una casilla de Material y, a su derecha, el texto de la
 * opción y, si lo hay, un detalle debajo. La fila entera es la zona de toque.
 *
 * La casilla no tiene manejador propio (`onCheckedChange = null`): el `toggleable` de la fila, con
 * el rol [Role.Checkbox], recoge el toque y avisa con [alCambiar].
 *
 * `mergeDescendants` funde la casilla y sus textos en un solo nodo de cara a los lectores, con
 * [nombre] como `contentDescription`.
 */
@Composable
fun CasillaDelLienzo(
    texto: String,
    nombre: String,
    encendida: Boolean,
    alCambiar: (Boolean) -> Unit,
    detalle: String? = null,
    modificador: Modifier = Modifier.fillMaxWidth(),
) {
    // Caller's modifier comes first, so passing one replaces the default fillMaxWidth and the row
    // then only fills its width if the caller adds it. Padding follows toggleable, so the vertical
    // space stays inside the tap area.
    Row(
        modifier =
            modificador
                .toggleable(value = encendida, role = Role.Checkbox, onValueChange = alCambiar)
                .semantics(mergeDescendants = true) { contentDescription = nombre }
                .padding(vertical = Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // With no handler of its own, the box only mirrors encendida; every change arrives through
        // the row's toggleable.
        Checkbox(
            checked = encendida,
            onCheckedChange = null,
            colors =
                CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colorScheme.primary,
                    uncheckedColor = MaterialTheme.colorScheme.outline,
                    checkmarkColor = MaterialTheme.colorScheme.onPrimary,
                ),
        )
        Column(modifier = Modifier.padding(start = Espacio.sm)) {
            Text(text = texto, color = MaterialTheme.colorScheme.onSurface, style = Tipo.chipDeDuracion)
            // A null detalle adds no second line, but an empty string still renders one.
            detalle?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = Tipo.chipDeEstado)
            }
        }
    }
}
