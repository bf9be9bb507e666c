/*
 * Draws the full-width closing actions and the missing-field warning for the library editors. Both
 * public buttons delegate to one private composable. It picks fill, border and text color from
 * whether the action is primary and enabled, draws the chrome with the theme's medium shape at the
 * large touch height, and forwards taps only when enabled. The warning is a plain full-width text
 * in the error color.
 */
package dev.lanrorel.livestudio.ui.biblioteca.comunes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow

import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.cromo

// Acciones terminales de los editores de biblioteca, con forma, alto y tipografía
// comunes sobre el cromo.
@Composable
fun BotonPrincipalDeBiblioteca(
    texto: String,
    habilitado: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) = AccionDeBiblioteca(texto, habilitado, principal = true, alTocar, modificador)

/**
 * Always enabled, so it keeps the piece fill, the outlineVariant border and onSurface text, and
 * every tap reaches alTocar.
 */
@Composable
fun BotonSecundarioDeBiblioteca(
    texto: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) = AccionDeBiblioteca(texto, habilitado = true, principal = false, alTocar, modificador)

/**
 * Only a primary, enabled action gets the primary fill and border. A disabled primary falls back
 * to the same piece fill and outline as a secondary one, and differs only by its dimmer text.
 */
@Composable
private fun AccionDeBiblioteca(
    texto: String,
    habilitado: Boolean,
    principal: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val forma = MaterialTheme.shapes.medium
    // With habilitado false, clickable is disabled, so taps never reach alTocar even though the
    // box is still drawn.
    Box(
        modifier = modificador
            .fillMaxWidth()
            .height(Espacio.toqueGrande)
            .cromo(
                forma = forma,
                fondo = if (principal && habilitado) MaterialTheme.colorScheme.primary else Cromo.pieza,
                borde = if (principal && habilitado) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.outlineVariant,
            )
            .clickable(enabled = habilitado, onClick = alTocar),
        contentAlignment = Alignment.Center,
    ) {
        // Three cases: primary and enabled gives onPrimary, primary and disabled gives
        // onSurfaceVariant, and secondary gives onSurface.
        val colorTexto = if (principal && habilitado) {
            MaterialTheme.colorScheme.onPrimary
        } else if (principal) {
            MaterialTheme.colorScheme.onSurfaceVariant
        } else {
            MaterialTheme.colorScheme.onSurface
        }
        // Publica a TalkBack el rol de botón y, si toca, el estado deshabilitado.
        val semantica: SemanticsPropertyReceiver.() -> Unit = remember(habilitado) {
            { role = Role.Button; if (!habilitado) disabled() }
        }
        // One line with an ellipsis keeps long labels from overflowing the fixed-height box.
        Text(
            text = texto,
            modifier = Modifier.semantics(properties = semantica),
            color = colorTexto,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}

/** Aviso en el color de error, a todo lo ancho. */
@Composable
fun AvisoDeFalta(texto: String, modificador: Modifier = Modifier) {
    // The caller's modifier comes first, and the full width is added after it.
    Text(
        text = texto,
        modifier = modificador.fillMaxWidth(),
        color = MaterialTheme.colorScheme.error,
        style = MaterialTheme.typography.bodyMedium,
    )
}
