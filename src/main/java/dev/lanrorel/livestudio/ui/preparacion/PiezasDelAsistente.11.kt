package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.DropdownMenuItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R

/** Línea apagada de texto pequeño, de hasta dos líneas y cortada con puntos suspensivos si no cabe. */
@Composable
private fun LineaDeLaCuenta(
    texto: String,
    modificador: Modifier = Modifier,
) {
    Text(
        text = texto,
        modifier = modificador,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
        style = MaterialTheme.typography.bodySmall,
    )
}

// Botón circular de tres puntos que despliega un menú con la opción de
// desconectar la salida `nombre`. Al elegirla, el menú se cierra antes de
// avisar con `alDesconectar`.
@Composable
private fun MenuDeLaSalida(
    nombre: String,
    alDesconectar: () -> Unit,
) {
    // The menu starts closed, and remember keeps the open flag across recompositions. Only a tap
    // opens it; a dismiss or choosing the item closes it.
    var abierto by remember { mutableStateOf(false) }
    // The label is read here, outside the semantics block, because stringResource is composable
    // and cannot be called inside that lambda.
    val masOpciones = stringResource(R.string.salida_mas_opciones, nombre)

    // The outer Box anchors the DropdownMenu to the button's position, so the menu drops down from
    // the three dots rather than from the screen edge.
    Box(modifier = Modifier) {
        Box(
            modifier = Modifier
                .size(MedidaDelAsistente.altoDelInterruptor)
                .clip(CircleShape)
                .clickable { abierto = true }
                // Se anuncia como un único botón con su descripción.
                .semantics(mergeDescendants = true) {
                    // The clickable Box is given no role of its own, so this makes screen readers
                    // announce it as a button.
                    role = Role.Button
                    contentDescription = masOpciones
                },
            contentAlignment = Alignment.Center,
        ) {
            TresPuntos()
        }

        DropdownMenu(
            expanded = abierto,
            onDismissRequest = { abierto = false },
        ) {
            DropdownMenuItem(
                text = { Text(stringResource(R.string.salida_desconectar, nombre)) },
                onClick = {
                    abierto = false
                    alDesconectar()
                },
            )
        }
    }
}
