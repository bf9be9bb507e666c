package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import dev.lanrorel.livestudio.ui.theme.tipo

/**
 * Signo de marca del Estudio: el [signo] centrado en una caja pulsable de alto táctil y
 * anchura [ancho].
 *
 * [claro] usa `primary` para el cromo y `onPrimary` para el texto. La variante oscura usa
 * `Cromo.accion` para el cromo y `onSurface` para el texto.
 */
@Composable
fun SignoDeMarca(
    signo: String,
    nombre: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    ancho: Dp = LsSize.touch,
    claro: Boolean = false,
) {
    val formaSigno = MaterialTheme.shapes.small
    // The height is always LsSize.touch, whatever ancho is, so a narrow mark keeps the full touch
    // height.
    Box(
        modifier = modificador
            .height(LsSize.touch)
            .width(ancho)
            .cromo(
                forma = formaSigno,
                borde = if (claro) MaterialTheme.colorScheme.primary else Cromo.accion,
            )
            .clickable(onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // mergeDescendants lets the box and its text take focus as one button.
                role = Role.Button
                contentDescription = nombre
            },
        contentAlignment = Alignment.Center,
    ) {
        // The text colour follows claro, just as the border colour does.
        Text(
            text = signo,
            style = MaterialTheme.tipo.numeroChapa,
            color = if (claro) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
        )
    }

}

/** Botón circular de girar (icono [iconoDeGirar]). Si no está [habilitado], se atenúa y
 *  no responde a toques. */
@Composable
fun BotonDeGirar(nombre: String, habilitado: Boolean, alTocar: () -> Unit, modificador: Modifier = Modifier) {
    // Alpha comes before cromo and clickable in the chain, so the border and the icon dim together
    // when the button is disabled. Disabled taps are ignored, but the node stays in the layout.
    Box(
        modifier = modificador
            .size(LsSize.studioAction)
            .alpha(if (habilitado) 1f else 0.35f)
            .cromo(forma = formaRedonda, borde = Cromo.accion)
            .clickable(enabled = habilitado, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // The icon has no description of its own, so nombre is the only thing read for
                // this merged button.
                role = Role.Button
                contentDescription = nombre
                // Se anuncia como desactivado mientras no responde a toques.
                if (!habilitado) disabled()
            },
        contentAlignment = Alignment.Center,
    ) { Icon(imageVector = iconoDeGirar, contentDescription = null, modifier = Modifier.size(Icono.grande), tint = MaterialTheme.colorScheme.onSurface) }
}
