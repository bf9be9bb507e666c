package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado
import dev.lanrorel.livestudio.ui.theme.extra

/**
 * Chip de la fuente de archivo. El rótulo, la descripción de accesibilidad y los
 * colores cambian según la fuente esté al aire o quede por elegir; al tocarlo se
 * llama a [alTocar].
 */
@Composable
fun ChipDeFuenteDeArchivo(
    alAire: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val rotulo = stringResource(
        if (alAire) R.string.fuente_archivo_activa else R.string.fuente_archivo_elegir,
    )
    val descripcion = stringResource(
        if (alAire) R.string.cd_fuente_archivo_activa else R.string.cd_fuente_archivo_disponible,
    )
    Row(
        modifier =
            modificador
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    contenedor = MaterialTheme.extra.studioPanel,
                    borde = if (alAire) MaterialTheme.extra.warn else MaterialTheme.colorScheme.outlineVariant,
                )
                .clickable(onClick = alTocar)
                .semantics(mergeDescendants = true) {
                    contentDescription = descripcion
                    role = Role.Button
                }
                .padding(horizontal = Espacio.md, vertical = Espacio.xs),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The dot follows the border: warning color when the source is on air, muted otherwise.
        PuntoDeEstado(
            if (alAire) MaterialTheme.extra.warn else MaterialTheme.colorScheme.onSurfaceVariant,
        )
        // One line with an ellipsis keeps the chip's height fixed when a translated label runs
        // long.
        Text(
            rotulo,
            style = MaterialTheme.typography.labelMedium,
            color = MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Palabra de una salida, de cara al operador, según el estado de su conexión. */
private fun palabraDeDestino(estado: EstadoConexion): Int =
    when (estado) {
        // The when has no else, so a new EstadoConexion value fails to compile until it gets a
        // word here and a color in colorDeDestino.
        EstadoConexion.FUERA -> R.string.salida_fuera
        EstadoConexion.CONECTANDO -> R.string.salida_conectando
        EstadoConexion.AL_AIRE -> R.string.salida_al_aire
        EstadoConexion.SIN_CONEXION -> R.string.salida_caida
        EstadoConexion.GRABANDO -> R.string.salida_grabando
    }

/** Color de una salida según su conexión. */
@Composable
private fun colorDeDestino(estado: EstadoConexion): Color =
    when (estado) {
        EstadoConexion.FUERA -> MaterialTheme.colorScheme.onSurfaceVariant
        EstadoConexion.CONECTANDO -> MaterialTheme.extra.warn
        EstadoConexion.AL_AIRE -> MaterialTheme.extra.ok
        // CONECTANDO and SIN_CONEXION share the warning color, so only the word from
        // palabraDeDestino tells them apart.
        EstadoConexion.SIN_CONEXION -> MaterialTheme.extra.warn
        EstadoConexion.GRABANDO -> MaterialTheme.estado.listo
    }

/**
 * Píldora de aviso de red: muestra [texto] en una sola línea sobre el color de
 * advertencia, con el mismo cromo que el resto de los estados.
 */
@Composable
fun PildoraDeSinRed(
    texto: String,
    modificador: Modifier = Modifier,
) {
    Box(
        modifier =
            modificador
                .cromo(
                    forma = MaterialTheme.shapes.small,
                    contenedor = MaterialTheme.extra.warn,
                )
                .padding(horizontal = Espacio.md, vertical = Espacio.sm),
        contentAlignment = Alignment.TopStart,
    ) {
        Text(
            texto,
            style = Tipo.chipDeEstado,
            color = MaterialTheme.colorScheme.onError,
            maxLines = 1,
        )
    }
}
