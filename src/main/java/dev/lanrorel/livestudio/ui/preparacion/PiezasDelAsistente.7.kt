package dev.lanrorel.livestudio.ui.preparacion

import android.graphics.Bitmap
import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.Tipo
import java.util.Locale

/**
 * Fila tocable de un equipo: el escudo (o un signo de suma si aún no hay equipo),
 * el rótulo del lado y el nombre del equipo, y una flecha al final.
 */
@Composable
fun FilaDeEquipo(
    lado: LadoDelPartido,
    nombre: String?,
    accesible: String,
    color: Int,
    logo: Bitmap?,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Sin nombre, la fila invita a elegir un equipo.
    val vacia = nombre == null
    Row(
        modifier = modificador
            .fillMaxWidth()
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                // The merged semantics make a screen reader announce the whole row once, as a
                // button described by `accesible`, instead of reading each text separately.
                contentDescription = accesible
                role = Role.Button
            }
            .padding(horizontal = MedidaDelAsistente.rellenoDeLaFila, vertical = Espacio.md),
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        EscudoDelAsistente(
            color = color,
            logo = logo,
            tamano = MedidaDelAsistente.escudoChico,
            anillo = MedidaDelAsistente.anilloChico,
            dibujo = if (vacia) iconoDeSuma else iconoDeEscudo,
            dibujoDe = MedidaDelAsistente.dibujoChico,
            vacio = vacia,
        )
        // Weight 1 lets the texts take the remaining width, keeping the arrow at the end and
        // cutting long names with an ellipsis.
        Column(
            modifier = Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            // Locale.ROOT keeps the upper-casing the same on every device, so the device language
            // does not change which capitals appear.
            Text(
                text = stringResource(nombreDeLado(lado)).uppercase(Locale.ROOT),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                style = Tipo.rotuloDeCampo,
            )
            // With no name, the pick-team prompt is shown in the muted colour of the label above
            // it.
            Text(
                text = nombre ?: stringResource(R.string.action_pick_team),
                color = if (vacia) {
                    MaterialTheme.colorScheme.onSurfaceVariant
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold),
            )
        }
        // The arrow gets no description of its own because the row's merged description already
        // covers it.
        Image(
            painter = painterResource(R.drawable.ic_flecha),
            contentDescription = null,
            modifier = Modifier.size(Icono.chico),
            colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurfaceVariant),
        )
    }
}
