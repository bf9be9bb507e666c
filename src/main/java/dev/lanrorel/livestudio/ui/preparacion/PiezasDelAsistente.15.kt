package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.cromo

// Tarjeta del servidor propio: su nombre, un conmutador y el campo de la dirección.
@Composable
internal fun TarjetaDelServidorPropio(
    nombre: String,
    nombreAccesible: String,
    activo: Boolean,
    direccion: String,
    direccionInvalida: Boolean,
    alAlternar: () -> Unit,
    alEscribir: (String) -> Unit,
    modificador: Modifier = Modifier,
) {
    // spacedBy adds gaps only between children that are present, so hiding the message leaves no
    // trailing gap.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                shape = MaterialTheme.shapes.medium,
                color = Cromo.pieza,
            )
            .padding(
                start = MedidaDelAsistente.rellenoDeLaFila,
                top = Espacio.md,
                end = MedidaDelAsistente.rellenoDeLaFila,
                bottom = Espacio.md,
            ),
        verticalArrangement = Arrangement.spacedBy(MedidaDelAsistente.aireDelServidor),
    ) {
        // The whole row is one toggleable with the Switch role, so a tap on the icon, the name or
        // the switch all call alAlternar. The new value is discarded, so the caller must flip
        // activo itself. The minimum height keeps the row at least as tall as the switch.
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = MedidaDelAsistente.altoDelInterruptor)
                .toggleable(
                    value = activo,
                    role = Role.Switch,
                    onValueChange = { alAlternar() },
                )
                .semantics(mergeDescendants = true) {
                    // El nombre del servidor propio va por la acción accesible del
                    // conmutador.
                    contentDescription = nombreAccesible
                },
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            DibujoDelDestino(
                icono = IconoDeDestino.SERVIDOR,
                activa = activo,
            )
            // El nombre ocupa una sola línea y se trunca con "…".
            Text(
                text = nombre,
                modifier = Modifier.weight(1f),
                color = MaterialTheme.colorScheme.onSurface,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                style = MaterialTheme.typography.headlineSmall,
            )
            // El padre funde la fila en un único nodo cuyo `contentDescription`
            // es el nombre del servidor.
            Interruptor(
                activo = activo,
            )
        }
        // The address field stays visible even while the server is off, so the address can be
        // typed before it is switched on.
        CampoDeLaDireccionDelAsistente(
            valor = direccion,
            invalida = direccionInvalida,
            alCambiar = alEscribir,
        )
        // The same flag also marks the field, so the field styling and this message appear
        // together.
        if (direccionInvalida) {
            Text(
                text = stringResource(R.string.destination_server_invalid),
                color = MaterialTheme.colorScheme.onErrorContainer,
                style = MaterialTheme.typography.bodySmall,
            )
        }
    }
}
