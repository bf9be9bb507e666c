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
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo

// Duraciones de repetición ofrecidas, en segundos.
private val DURACIONES_EN_SEGUNDOS = listOf(10, 15, 25, 35, 45)

@Composable
private fun Duraciones(
    estado: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
) {
    // Sólo se ofrecen las duraciones que entran. Si ninguna entra, la fila no se dibuja.
    val ofrecidas = DURACIONES_EN_SEGUNDOS.filter { estado.entraLaDuracion(it) }
    // When no duration fits, the composable emits nothing at all.
    if (ofrecidas.isEmpty()) return

    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips, Alignment.End),
    ) {
        ofrecidas.forEach { segundos ->
            val seleccionada = estado.fragmento.largoMs == segundos * 1_000L
            val etiqueta = stringResource(R.string.repeticion_duracion, segundos)
            val etiquetaAccesible = stringResource(R.string.cd_repeticion_duracion, segundos)
            // Padding comes last in the chain, so the colored shape and the click area both
            // include it.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .height(LsSize.chipDeDuracion)
                    .cromo(
                        MaterialTheme.shapes.medium,
                        containerColor = if (seleccionada) MaterialTheme.colorScheme.primary else Cromo.accion,
                        borderColor = if (seleccionada) null else MaterialTheme.colorScheme.outlineVariant,
                    )
                    .clickable { alCambiar(estado.alElegirDuracion(segundos)) }
                    .semantics(mergeDescendants = true) {
                        // Merging the descendants makes the chip one node, so its accessible label
                        // is read instead of the Text inside it.
                        role = Role.Button
                        contentDescription = etiquetaAccesible
                        selected = seleccionada
                    }
                    .padding(horizontal = Espacio.rellenoDelChipDeDuracion),
            ) {
                // A single line keeps the label from growing past the fixed chip height.
                Text(
                    text = etiqueta,
                    style = Tipo.chipDeDuracion,
                    color = if (seleccionada) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
            }
        }
    }
}
