/*
 * Shows three confirmation dialogs for the studio: stopping the broadcast, leaving, and an invalid
 * address. Each one resolves its strings and stacks a title, an optional body, and a right-aligned
 * row of two actions. It then hands that content to VeloDelDialogo, which dims the whole screen
 * and centres the card. Every button is drawn by AccionDelDialogo. The dialogs hold no state, so
 * the caller decides when one is shown and removes it in response to the callbacks. In each
 * dialog, tapping outside the card runs the same callback as the neutral button.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Elevacion
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.estado

/**
 * Confirmación explícita para parar el aire: "aire" (rojo de estudio) contra
 * "seguir" (neutro). El tap fuera del cuadro también descarta.
 */
@Composable
fun DialogoDeParada(
    alParar: () -> Unit,
    alSeguir: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // stringResource is composable, so the labels are read here in the composable body and follow
    // the current locale and configuration.
    val titulo = stringResource(R.string.studio_parar)
    val seguir = stringResource(R.string.studio_parar_seguir)
    val confirmar = stringResource(R.string.studio_parar_confirmar)
    // The veil's dismiss is wired to alSeguir, so a tap outside the card counts as "keep going".
    // Only the confirm button can reach alParar.
    VeloDelDialogo(alSalir = alSeguir, modificador = modificador) {
        Text(
            text = titulo,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // spacedBy with Alignment.End packs both buttons against the trailing edge with an
        // Espacio.sm gap. Because the neutral action is declared first, the stop action ends up at
        // the far end.
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Espacio.xs),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            // The neutral style (Cromo.accion fill, onSurface text, outlineVariant border) is
            // repeated as the cancel button in the other two dialogs.
            AccionDelDialogo(
                etiqueta = seguir,
                fondo = Cromo.accion,
                contenido = MaterialTheme.colorScheme.onSurface,
                borde = MaterialTheme.colorScheme.outlineVariant,
                alTocar = alSeguir,
            )
            // The confirm action uses the on-air state colours, with alAireApretado drawing the
            // edge against the alAire fill, so stopping looks different from the primary-coloured
            // confirms below.
            AccionDelDialogo(
                etiqueta = confirmar,
                fondo = MaterialTheme.estado.alAire,
                contenido = MaterialTheme.colorScheme.onError,
                borde = MaterialTheme.estado.alAireApretado,
                alTocar = alParar,
            )
        }
    }
}

/**
 * Confirma la salida. Mismo patrón que [DialogoDeParada].
 */
@Composable
fun DialogoDeSalidaAlAire(
    alSalir: () -> Unit,
    alCancelar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val titulo = stringResource(R.string.pulido_dialogo_salir_titulo)
    val cuerpo = stringResource(R.string.pulido_dialogo_salir_cuerpo)
    val cancelar = stringResource(R.string.pulido_dialogo_cancelar)
    val confirmar = stringResource(R.string.pulido_dialogo_salir_confirmar)
    // The outside tap maps to alCancelar, never to alSalir, so leaving happens only through an
    // explicit press.
    VeloDelDialogo(alSalir = alCancelar, modificador = modificador) {
        Text(
            text = titulo,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        // This body is a fixed resource, unlike the invalid-address dialog, where the caller
        // supplies the body text.
        Text(
            text = cuerpo,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Espacio.xs),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            AccionDelDialogo(
                etiqueta = cancelar,
                fondo = Cromo.accion,
                contenido = MaterialTheme.colorScheme.onSurface,
                borde = MaterialTheme.colorScheme.outlineVariant,
                alTocar = alCancelar,
            )
            // primary is passed as both fill and border, so the edge blends into the fill and the
            // button reads as one solid block.
            AccionDelDialogo(
                etiqueta = confirmar,
                fondo = MaterialTheme.colorScheme.primary,
                contenido = MaterialTheme.colorScheme.onPrimary,
                borde = MaterialTheme.colorScheme.primary,
                alTocar = alSalir,
            )
        }
    }
}

/**
 * Aviso de dirección inválida; [cuerpo] describe la falla concreta.
 */
@Composable
fun DialogoDeDireccionInvalida(
    cuerpo: String,
    alRevisar: () -> Unit,
    alCancelar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val titulo = stringResource(R.string.pulido_dialogo_direccion_titulo)
    val cancelar = stringResource(R.string.pulido_dialogo_cancelar)
    val revisar = stringResource(R.string.pulido_dialogo_direccion_accion)
    // The title and button labels are fixed, while cuerpo comes from the caller unchanged, so the
    // same card can describe any failure.
    VeloDelDialogo(alSalir = alCancelar, modificador = modificador) {
        Text(
            text = titulo,
            style = MaterialTheme.typography.titleLarge,
            fontWeight = FontWeight.Bold,
            color = MaterialTheme.colorScheme.onSurface,
        )
        Text(
            text = cuerpo,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
        Row(
            modifier = Modifier.fillMaxWidth().padding(top = Espacio.xs),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm, Alignment.End),
            verticalAlignment = Alignment.Top,
        ) {
            AccionDelDialogo(
                etiqueta = cancelar,
                fondo = Cromo.accion,
                contenido = MaterialTheme.colorScheme.onSurface,
                borde = MaterialTheme.colorScheme.outlineVariant,
                alTocar = alCancelar,
            )
            // alRevisar runs only from this button, and dismissing by tapping outside goes to
            // alCancelar instead.
            AccionDelDialogo(
                etiqueta = revisar,
                fondo = MaterialTheme.colorScheme.primary,
                contenido = MaterialTheme.colorScheme.onPrimary,
                borde = MaterialTheme.colorScheme.primary,
                alTocar = alRevisar,
            )
        }
    }
}

/** Velo oscuro sobre toda la consola; el tap fuera del cuadro descarta. */
@Composable
private fun VeloDelDialogo(
    alSalir: () -> Unit,
    modificador: Modifier = Modifier,
    contenido: @Composable ColumnScope.() -> Unit,
) {
    // The caller's modifier is applied first, then fillMaxSize, so the veil covers the full space
    // it is given. Any tap on the scrim that the card does not consume reaches this detector and
    // calls alSalir.
    Box(
        modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
            .pointerInput(Unit) { detectTapGestures(onTap = { alSalir() }) },
        contentAlignment = Alignment.Center,
    ) {
        // Modifier order matters here. widthIn caps the card width. The empty tap detector
        // consumes taps on the card so they never reach the veil's handler, which would otherwise
        // dismiss the dialog on every touch inside it. The horizontal padding comes before shadow
        // and cromo, so both are inset from the screen edges. The last padding is the card's inner
        // margin around the content.
        Column(
            Modifier
                .widthIn(max = Espacio.anchoConsola)
                .pointerInput(Unit) { detectTapGestures(onTap = {}) } // no burbujear al velo
                .padding(horizontal = Espacio.lg)
                .shadow(Elevacion.maxima, MaterialTheme.shapes.extraLarge)
                .cromo(
                    forma = MaterialTheme.shapes.extraLarge,
                    fondo = Cromo.pieza,
                    borde = MaterialTheme.colorScheme.outlineVariant,
                )
                .padding(Espacio.xxl),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start,
            content = contenido,
        )
    }
}

/**
 * Draws one dialog button with a chrome background, a click handler and button semantics. When
 * habilitada is false, it fades to Opacidad.apagada, ignores clicks and is reported as disabled.
 * Every caller in this file leaves it enabled with the default modifier.
 */
@Composable
private fun AccionDelDialogo(
    etiqueta: String,
    fondo: Color,
    contenido: Color,
    borde: Color,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
    habilitada: Boolean = true,
) {
    // alpha comes before cromo, so a disabled button dims its fill and border along with its text.
    // The height is fixed at Espacio.toque, and the final horizontal padding sits inside the
    // clickable area, so the whole padded surface responds to taps.
    Box(
        modificador
            .height(Espacio.toque)
            .alpha(if (habilitada) 1f else Opacidad.apagada)
            .cromo(forma = MaterialTheme.shapes.small, fondo = fondo, borde = borde)
            .clickable(enabled = habilitada, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // mergeDescendants combines the inner Text into this node, and the explicit
                // contentDescription makes assistive tools announce the label as a single button.
                role = Role.Button
                contentDescription = etiqueta
                if (!habilitada) disabled()
            }
            .padding(horizontal = Espacio.md),
        contentAlignment = Alignment.Center,
    ) {
        // One line with an ellipsis means a long label is cut off rather than wrapped, so the
        // button keeps its fixed touch height.
        Text(
            text = etiqueta,
            style = MaterialTheme.typography.labelLarge,
            fontWeight = FontWeight.Bold,
            color = contenido,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
