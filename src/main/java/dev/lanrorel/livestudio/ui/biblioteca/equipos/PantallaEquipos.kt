package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * La biblioteca de EQUIPOS.
 *
 * Muestra el título y la lista desplazable de equipos del modelo; si no hay ninguno, se ve
 * el glifo de escudo del estado vacío. Abajo a la derecha flota el botón de crear equipo.
 */
@Composable
fun PantallaEquipos(
    modelo: ModeloDeEquipos,
    alAbrirEquipo: (idDelEquipo: String) -> Unit,
    alCrearEquipo: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Box lets the create button float over the Column.
    Box(
        modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
    ) {
        Column(
            Modifier
                .fillMaxSize()
                // Margen lateral a ambos lados, aire arriba y aire al pie de la lista.
                .padding(
                    MedidasDeEquipos.margen,
                    MedidasDeEquipos.aireDeArriba,
                    MedidasDeEquipos.margen,
                    MedidasDeEquipos.aireDelPieDeLaLista,
                ),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
        ) {
            TituloDeEquipos(texto = stringResource(R.string.library_teams))
            when {
                // Both branches take weight(1f) so the title stays at the top and the body fills
                // the remaining height. The empty glyph is centred in that space.
                modelo.equipos.isEmpty() -> Box(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth(),
                    contentAlignment = Alignment.Center,
                ) {
                    GlifoDeEscudo(
                        lado = MedidasDeEquipos.glifoDelVacio,
                        color = ColoresDeEquipos.glifoDelVacio,
                    )
                }
                else -> Column(
                    Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Espacio.md),
                ) {
                    // The Column with verticalScroll composes every team at once, not only the
                    // visible ones.
                    for (equipo in modelo.equipos) {
                        // Each row's lambda captures its own equipo.id, so tapping a row opens
                        // that team.
                        FilaDeEquipoEnLaLista(
                            fila = equipo,
                            alTocar = { alAbrirEquipo(equipo.id) },
                        )
                    }
                }
            }
        }
        // Declared after the Column so it is drawn on top of the list. It uses the same end margin
        // and bottom air as the list, so its corner lines up with the list's bottom edge.
        BotonDeCrearEquipo(
            alTocar = alCrearEquipo,
            modificador = Modifier
                .align(Alignment.BottomEnd)
                // El mismo margen lateral y aire del pie que la lista.
                .padding(
                    end = MedidasDeEquipos.margen,
                    bottom = MedidasDeEquipos.aireDelPieDeLaLista,
                ),
        )
    }
}
