package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import java.util.Locale

internal const val LADO_DE_DECODIFICACION = 720

@Composable
internal fun RotuloDelAjuste(texto: String, modificador: Modifier = Modifier) {
    // Locale.ROOT makes the uppercasing identical on every device; under a Turkish locale, for
    // example, "i" would otherwise become a dotted capital.
    Text(
        text = texto.uppercase(Locale.ROOT),
        modifier = modificador,
        style = Tipo.etiquetaEnMayusculas,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Chip del lienzo con el tratamiento `cromo()`.
 *
 * [nombre] es lo que anuncia un lector de pantalla en lugar del [texto] visible.
 */
@Composable
internal fun ChipDelLienzo(texto: String, nombre: String, elegido: Boolean, alTocar: () -> Unit) {
    val limite = MaterialTheme.shapes.medium
    // Elegido: relleno `primary` sin marco. Sin elegir: relleno `Cromo.accion` con marco `outlineVariant`.
    val relleno = if (elegido) MaterialTheme.colorScheme.primary else Cromo.accion
    val marco = if (elegido) null else MaterialTheme.colorScheme.outlineVariant
    // Padding is applied last so the fill, border and click area cover the whole chip and only the
    // text is inset.
    Box(
        modifier = Modifier
            .height(LsSize.chipDeDuracion)
            .cromo(limite, relleno, marco)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                // With descendants merged, this replaces the visible text as what gets announced.
                contentDescription = nombre
                // Reports elegido as the selected state, not only through colour.
                selected = elegido
            }
            .padding(horizontal = Espacio.rellenoDelChipDeDuracion),
        contentAlignment = Alignment.Center,
    ) {
        // Kept to one line because the chip height is fixed.
        Text(
            text = texto,
            style = Tipo.chipDeDuracion,
            color = if (elegido) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
    }
}
