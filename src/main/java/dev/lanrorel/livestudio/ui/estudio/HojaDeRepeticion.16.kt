package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

// A disabled button stays visible but dimmed and is announced as disabled.
@Composable
private fun BotonDeLaHoja(
    texto: String,
    fondo: Color,
    contenido: Color,
    borde: Color,
    estilo: TextStyle,
    alTocar: () -> Unit,
    habilitado: Boolean = true,
    modificador: Modifier = Modifier,
) {
    // Padding comes last, so the tap and semantics area covers the full height and border.
    Box(
        modificador.height(LsSize.HojaAccion).alpha(if (habilitado) 1f else 0.35f).cromo(MaterialTheme.shapes.medium, fondo, borde, Trazo.Fino)
            .clickable(habilitado) { alTocar() }.semantics(mergeDescendants = true) {
                // The description carries the full label, so screen readers still read it when the
                // visible one-line text is cut with an ellipsis.
                role = Role.Button; contentDescription = texto
                if (!habilitado) disabled()
            }.padding(horizontal = Espacio.Md),
        contentAlignment = Alignment.Center,
    ) { Text(texto, style = estilo, color = contenido, maxLines = 1, overflow = TextOverflow.Ellipsis) }
}

/**
 * Whole seconds, truncated rather than rounded: 1999 ms gives 1, and -1500 ms gives -1.
 */
private fun textoDeTiempo(ms: Long): String = GestoDelTiempo.texto((ms / 1000).toInt())
