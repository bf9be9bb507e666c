/*
 * Renders an informational bottom sheet over a dimming veil and keeps no state of its own, so the
 * caller decides when it is shown and removes it in response to the callbacks. Taps on the veil
 * call alCerrar, and the sheet absorbs its own taps so that only taps outside it close it. The
 * create button calls only alCrearLiga, so closing the sheet after that action is left to the
 * caller.
 */
package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.biblioteca.comunes.BotonPrincipalDeBiblioteca
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * Aviso explicativo de la agrupación por liga.
 *
 * Hoja desde abajo sobre un velo que la cierra al pulsarlo: explica la
 * agrupación de equipos por liga y ofrece crear una liga en ese momento.
 */
@Composable
fun HojaDeAvisoDeEquipoSinLiga(
    alCrearLiga: () -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Box stacks its children in declaration order, so the veil is drawn first and the sheet sits
    // on top of it and receives pointer events before the veil does.
    Box(
        modifier = modificador.fillMaxSize(),
    ) {
        // The veil fills the whole area with the scrim colour at Opacidad.velo alpha, and any tap
        // not caught by the sheet reaches this clickable and calls alCerrar.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
                .clickable { alCerrar() },
        )

        // Modifier order matters here: cromo is applied before padding, so the shape and
        // background cover the padded area. Only the top corners are rounded because the sheet
        // sits flush against the bottom edge.
        Column(
            modifier = Modifier
                .align(Alignment.BottomCenter)
                .fillMaxWidth()
                // Absorbs taps so they don't reach the veil behind the sheet.
                .pointerInput(Unit) { detectTapGestures { } }
                .cromo(
                    forma = RoundedCornerShape(
                        topStart = MedidasDeEquipos.radioDeHoja,
                        topEnd = MedidasDeEquipos.radioDeHoja,
                    ),
                    fondo = Cromo.pieza,
                )
                .padding(
                    start = MedidasDeEquipos.margen,
                    end = MedidasDeEquipos.margen,
                    top = MedidasDeEquipos.aireDeLaHoja,
                    bottom = MedidasDeEquipos.pieDeLaHoja,
                ),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            // The handle is only drawn and has no drag gesture, so the sheet cannot be swiped
            // away. Clipping to CircleShape before drawing the background turns the rectangle into
            // a pill.
            Box(
                modifier = Modifier
                    .align(Alignment.CenterHorizontally)
                    .padding(bottom = Espacio.sm)
                    .size(width = MedidasDeEquipos.anchoDeManija, height = MedidasDeEquipos.altoDeManija)
                    .clip(CircleShape)
                    .background(MaterialTheme.colorScheme.outline),
            )

            // Title and body fill the width, so their text starts at the leading edge even though
            // the column centres its children horizontally.
            Text(
                text = stringResource(R.string.equipo_liga_aviso_titulo),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                color = MaterialTheme.colorScheme.onSurface,
            )
            Text(
                text = stringResource(R.string.equipo_liga_aviso_cuerpo),
                modifier = Modifier.fillMaxWidth(),
                style = MaterialTheme.typography.bodyMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )

            // The button is always enabled. Its top padding adds to the column's Espacio.sm
            // spacing, giving a larger gap above the action.
            BotonPrincipalDeBiblioteca(
                texto = stringResource(R.string.action_create_league),
                habilitado = true,
                alTocar = alCrearLiga,
                modificador = Modifier
                    .fillMaxWidth()
                    .padding(top = Espacio.sm),
            )
        }
    }
}
