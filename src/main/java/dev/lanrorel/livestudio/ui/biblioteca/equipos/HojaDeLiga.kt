/*
 * Shows a bottom sheet over a dimmed screen where the user picks one league from a list.
 * HojaDeLiga layers a full-screen scrim under a scrollable sheet and builds one
 * FilaDeLaHojaDeLigas per league, marking a row as chosen when its id matches ligaElegidaId. Both
 * callbacks only report events: a row tap passes that league's id to alElegir, and a scrim tap
 * calls alCerrar, so the caller owns the chosen id and whether the sheet stays visible.
 */
package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * La hoja que pide al usuario **en qué liga** juega el equipo.
 *
 * Un velo oscuro cubre la pantalla y, al tocarlo, llama a [alCerrar]. Abajo sube la hoja con una
 * manija y la lista de ligas, que se desplaza si no cabe.
 */
@Composable
fun HojaDeLiga(
    ligas: List<LigaParaElEquipo>,
    ligaElegidaId: String?,
    alElegir: (String) -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Later children of a Box draw on top, so the scrim must come first for the sheet to sit above
    // it.
    Box(modifier = modificador.fillMaxSize()) {
        Box(
            Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
                .clickable(onClick = alCerrar),
        )
        // Padding comes before verticalScroll, so the margins stay fixed while only the handle and
        // rows scroll inside them.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                .cromo(RoundedCornerShape(MedidasDeEquipos.radioDeHoja, MedidasDeEquipos.radioDeHoja), Cromo.pieza)
                // Absorbs taps on the margins and the handle so they don't reach the scrim.
                .pointerInput(Unit) { detectTapGestures { } }
                .padding(
                    start = MedidasDeEquipos.margen,
                    end = MedidasDeEquipos.margen,
                    top = MedidasDeEquipos.aireDeLaHoja,
                    bottom = MedidasDeEquipos.pieDeLaHoja,
                )
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The handle has no click handler; taps on it are swallowed by the sheet's
            // pointerInput.
            Box(
                Modifier
                    .padding(bottom = Espacio.sm)
                    .size(MedidasDeEquipos.anchoDeManija, MedidasDeEquipos.altoDeManija)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.outline),
            )
            // A row is chosen only when its id equals ligaElegidaId: with null none is marked, and
            // two leagues sharing an id would both show as chosen.
            for (liga in ligas) {
                // The lambda captures this league's id, so a tap on the third row reports the
                // third league's id.
                FilaDeLaHojaDeLigas(
                    liga = liga,
                    elegida = liga.id == ligaElegidaId,
                    alElegir = { alElegir(liga.id) },
                )
            }
        }
    }
}

/**
 * Una liga como opción, con al menos el área de toque mínima.
 *
 * La selección se MUESTRA y se DICE: el relleno y el borde son para el que la ve, y la descripción
 * y el estado de selección son para quien la recorre con TalkBack.
 */
@Composable
private fun FilaDeLaHojaDeLigas(
    liga: LigaParaElEquipo,
    elegida: Boolean,
    alElegir: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The spoken text differs by state: a chosen row reads equipo_liga_elegida with the name, and
    // other rows read the field label plus the name through campo_con_valor.
    val etiqueta = stringResource(R.string.equipo_campo_liga)
    val loQueDice = if (elegida) stringResource(R.string.equipo_liga_elegida, liga.nombre)
    else stringResource(R.string.campo_con_valor, etiqueta, liga.nombre)

    // clickable comes before the inner padding, so the whole row, padding included and at least
    // Espacio.toque tall, responds to taps.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = Espacio.toque)
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = if (elegida) Cromo.accion else Color.Transparent,
                borde = if (elegida) MaterialTheme.colorScheme.primary else null,
            )
            .clickable(onClick = alElegir)
            .semantics(mergeDescendants = true) {
                // The radio-button role with selected lets TalkBack announce the row as an option
                // and say whether it is chosen, matching the fill and border drawn for sighted
                // users.
                role = Role.RadioButton
                contentDescription = loQueDice
                selected = elegida
            }
            .padding(horizontal = Espacio.md),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // weight(1f) gives the text the remaining row width, so a long name ends with an ellipsis
        // on one line instead of wrapping.
        Text(
            liga.nombre,
            style = MaterialTheme.typography.titleLarge,
            color = if (elegida) {
                MaterialTheme.colorScheme.primary
            } else {
                MaterialTheme.colorScheme.onSurface
            },
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            modifier = Modifier.weight(1f),
        )
    }
}
