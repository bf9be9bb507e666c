package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Una tarjeta tocable con el icono de la pelota y el nombre del deporte.
 *
 * Usa el chasis de cromo del tema; cuando está elegida, el borde toma el color primario
 * y un trazo más grueso. Se anuncia como un botón de opción seleccionable.
 */
@Composable
fun TarjetaDeDeporte(
    nombre: String,
    elegida: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier
) {
    // Height comes before the chrome so the frame fills the fixed card height. The click and
    // semantics wrap the whole card, so any point on it selects.
    Box(
        modifier = modificador
            .height(MedidaDelAsistente.tarjetaDeDeporte)
            .cromo(
                forma = MaterialTheme.shapes.large,
                interior = Cromo.pieza,
                contorno = if (elegida) {
                    // The chosen card changes both color and stroke width, so selection shows even
                    // without relying on color alone.
                    MaterialTheme.colorScheme.primary
                } else {
                    MaterialTheme.colorScheme.outlineVariant
                },
                barrido = if (elegida) Trazo.grueso else Trazo.fino
            )
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                // The same flag drives the border and the announced state, so what is seen and
                // what is read always agree.
                selected = elegida
                role = Role.RadioButton
            },
        contentAlignment = Alignment.Center
    ) {
        Column(
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The icon is decorative; with merged semantics the card is announced by its name
            // alone.
            Icon(
                imageVector = iconoDePelota,
                contentDescription = null,
                modifier = Modifier.size(MedidaDelAsistente.dibujoDelDeporte),
                tint = MaterialTheme.colorScheme.onSurface
            )
            Text(
                text = nombre,
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
        }
    }
}

/**
 * Una tarjeta a todo lo ancho con el chasis de cromo del tema que apila su contenido
 * en una columna.
 */
@Composable
fun TarjetaDelPartido(
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit
) {
    // The caller's modifier comes first, so its padding sits outside the chrome.
    Column(
        modifier = modificador
            .fillMaxWidth()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                interior = Cromo.pieza
            ),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
        content = contenido
    )
}
