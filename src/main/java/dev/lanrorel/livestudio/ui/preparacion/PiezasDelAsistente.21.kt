package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.selectable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.ui.componentes.AvatarDeCuenta
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Etiqueta seleccionable al estilo chip: al elegirla cambian el fondo y el color
 * del borde. Si trae avatar, lo muestra vía AvatarDeCuenta; si no, marca la
 * opción elegida con MarcaDeElegida.
 */
@Composable
private fun ChipDeOpcion(
    texto: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    foto: String? = null,
    conAvatar: Boolean = false,
    nombreDelAvatar: String? = null,
) {
    val forma = MaterialTheme.shapes.small
    val relleno: Color = if (elegida) MaterialTheme.colorScheme.secondaryContainer else Color.Transparent
    val borde: Color = if (elegida) MaterialTheme.colorScheme.outlineVariant else MaterialTheme.colorScheme.outline

    Box(
        modifier = modificador
            .height(MedidaDelAsistente.altoDelChip)
            .cromo(forma, relleno, borde, Trazo.fino)
            .selectable(selected = elegida, role = Role.RadioButton, onClick = alTocar)
            .padding(horizontal = Espacio.sm),
        contentAlignment = Alignment.Center,
    ) {
        // Only conAvatar decides the layout. A foto without conAvatar shows no avatar, and in the
        // avatar layout no MarcaDeElegida is drawn even when chosen.
        if (conAvatar) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            ) {
                // El avatar usa nombreDelAvatar o, si falta, el texto del chip.
                AvatarDeCuenta(
                    nombre = nombreDelAvatar ?: texto,
                    foto = foto,
                    tamanoDp = 18.dp,
                    tamanoSp = 9.sp,
                )
                EtiquetaDelChip(texto, elegida)
            }
        } else {
            Row(
                verticalAlignment = Alignment.CenterVertically,
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            ) {
                // The mark appears only when chosen, so the chip widens on selection.
                if (elegida) MarcaDeElegida()
                EtiquetaDelChip(texto, elegida)
            }
        }
    }
}

@Composable
private fun EtiquetaDelChip(texto: String, elegida: Boolean) {
    val base = MaterialTheme.typography.bodyMedium
    // maxLines = 1 with an ellipsis keeps long text within the fixed altoDelChip height instead of
    // wrapping.
    Text(
        text = texto,
        style = base.copy(fontSize = 12.5.sp, fontWeight = FontWeight.Medium),
        color = if (elegida) MaterialTheme.colorScheme.onSurface else MaterialTheme.colorScheme.onSurfaceVariant,
        maxLines = 1,
        overflow = TextOverflow.Ellipsis,
    )
}
