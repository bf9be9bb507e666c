/*
 * Builds a league screen that lists every Escena as a row under a fixed header with a back action.
 * EscenasDeLaLiga lays out the header and a scrollable list. For each scene it asks
 * sePuedeConfigurar whether the scene is configurable and hands that flag to FilaDeEscena, which
 * passes it on to BotonDeLaEscena. The button's colors, label, accessibility state and whether it
 * reacts to taps all follow that one flag. A tap reaches the caller as alConfigurar with the row's
 * scene.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.ui.nombreDeEscena
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.cromo

/** Las escenas de la liga, una fila por escena, bajo el encabezado con la
 * vuelta atrás. */
@Composable
fun EscenasDeLaLiga(
    alVolver: () -> Unit,
    alConfigurar: (Escena) -> Unit,
    modificador: Modifier = Modifier,
) {
    // The outer Box paints the theme background behind the whole screen, including the padded
    // margins of the inner column.
    Box(
        modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                .padding(
                    start = MedidasDeLigas.margen,
                    top = MedidasDeLigas.aireDeArriba,
                    end = MedidasDeLigas.margen,
                    bottom = MedidasDeLigas.aireDeAbajo,
                ),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
        ) {
            EncabezadoDeLigas(stringResource(R.string.escenas_de_la_liga_titulo), alVolver)

            // weight(1f) gives this column the height left over after the header, so only the list
            // scrolls and the header stays in place.
            Column(
                Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .verticalScroll(rememberScrollState()),
                verticalArrangement = Arrangement.spacedBy(Espacio.md),
            ) {
            // Rows follow the enum's declaration order. Each lambda captures its own escena, so a
            // tap passes that row's scene to alConfigurar.
            Escena.entries.forEach { escena ->
                FilaDeEscena(
                    escena = escena,
                    configurable = sePuedeConfigurar(escena),
                    alConfigurar = { alConfigurar(escena) },
                )
            }
        }
        }
    }
}

/** Solo "En vivo" se puede configurar. */
private fun sePuedeConfigurar(escena: Escena): Boolean =
    escena == Escena.EN_VIVO

/** Una fila por escena: el nombre y su detalle a la izquierda, en una línea
 * cada uno, y el botón de la escena a la derecha. */
@Composable
private fun FilaDeEscena(
    escena: Escena,
    configurable: Boolean,
    alConfigurar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Every row gets the same fixed height, so a long name or detail is clipped to one line rather
    // than growing the row.
    Row(
        modificador
            .fillMaxWidth()
            .height(MedidasDeLigas.altoDeFila),
        horizontalArrangement = Arrangement.spacedBy(Espacio.lg),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text column the width left after the button, so long text is cut
        // with an ellipsis instead of pushing the button off the row.
        Column(
            Modifier.weight(1f),
            verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        ) {
            Text(
                text = stringResource(nombreDeEscena(escena)),
                style = MaterialTheme.typography.headlineSmall,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            Text(
                text = stringResource(detalleDeLaEscena(escena)),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }
        // The scene name is resolved again here as a String, because the button builds its
        // screen-reader description from it.
        BotonDeLaEscena(
            nombreDeLaEscena = stringResource(nombreDeEscena(escena)),
            configurable = configurable,
            alTocar = alConfigurar,
        )
    }
}

/**
 * Returns a string resource id, not text. The when has no else branch, so adding a new Escena
 * constant stops compilation until a detail string is mapped here.
 */
private fun detalleDeLaEscena(escena: Escena): Int = when (escena) {
    Escena.EN_VIVO -> R.string.escena_en_vivo_detalle
    Escena.ESPERA -> R.string.escena_espera_detalle
    Escena.FINAL -> R.string.escena_final_detalle
}

/** El botón de la escena: relleno y borde en el color primario donde se puede
 * configurar, apagados donde todavía no; solo se puede tocar si es
 * configurable. */
@Composable
private fun BotonDeLaEscena(
    nombreDeLaEscena: String,
    configurable: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val textoDelBoton = stringResource(
        if (configurable) R.string.escena_configurar
        else R.string.escena_todavia_no,
    )
    // La descripción incluye el nombre de la escena para los lectores de
    // pantalla.
    val descripcion =
        if (configurable) {
            // The scene name fills the format argument, so a screen reader can say which row's
            // button it is on.
            stringResource(R.string.cd_escena_configurar, nombreDeLaEscena)
        } else {
            stringResource(R.string.cd_escena_todavia_no, nombreDeLaEscena)
        }
    // heightIn with a minimum of Espacio.toque keeps the touch target from shrinking below that
    // size. clickable comes before padding, so the padded area also responds to taps.
    Row(
        modificador
            .heightIn(min = Espacio.toque)
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = if (configurable) MaterialTheme.colorScheme.primary else Cromo.pieza,
                borde = if (configurable) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outlineVariant,
            )
            .clickable(enabled = configurable, onClick = { alTocar() })
            .semantics(mergeDescendants = true) {
                // mergeDescendants folds the inner Text into this node. Screen readers then
                // announce one button with the description below.
                role = Role.Button
                contentDescription = descripcion
                // Marks the node as disabled for accessibility when the button is not
                // configurable, matching clickable(enabled = false).
                if (!configurable) disabled()
            }
            .padding(horizontal = Espacio.xl),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // onPrimary is paired with the primary fill, and onSurfaceVariant with the muted fill, so
        // the label contrasts with whichever background the flag chose.
        Text(
            text = textoDelBoton,
            style = MaterialTheme.typography.titleMedium,
            fontWeight = FontWeight.Bold,
            color = if (configurable) MaterialTheme.colorScheme.onPrimary
                else MaterialTheme.colorScheme.onSurfaceVariant,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
        )
    }
}
