/*
 * Renders a list of leagues read from modelo.ligas: a title, then a centered empty-state glyph
 * when the list is empty or a scrollable column of tappable rows, with a floating create button
 * laid over the bottom-end corner. The screen holds no navigation logic: a row tap reports its
 * league id through alAbrirLiga and the button calls alCrearLiga, so the caller decides what
 * happens next. Sizes, colors and gaps come from MedidasDeLigas, ColoresDeLigas and Espacio.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.componentes.iconoDeLigas
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * Reads modelo.ligas again on each recomposition; the only state it keeps is the list's scroll
 * position.
 */
@Composable
fun PantallaLigas(
    modelo: ModeloDeLigas,
    alAbrirLiga: (idLiga: String) -> Unit,
    alCrearLiga: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The Box lets the floating button overlap the column instead of taking a slot in its vertical
    // flow.
    Box(
        modifier = modificador.fillMaxSize().background(MaterialTheme.colorScheme.background),
    ) {
        // The bottom padding reuses the button's bottom offset, so the list area and the button
        // end at the same height.
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(
                    start = MedidasDeLigas.margen,
                    top = MedidasDeLigas.aireDeArriba,
                    end = MedidasDeLigas.margen,
                    bottom = MedidasDeLigas.aireDelPieDeLaLista,
                ),
            verticalArrangement = Arrangement.spacedBy(Espacio.md),
            horizontalAlignment = Alignment.Start,
        ) {
            TituloDeLigas(stringResource(R.string.library_leagues))
            when {
                // Both branches take weight(1f) and fill the height left under the title, which
                // here centers the glyph in that space.
                modelo.ligas.isEmpty() ->
                    Box(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth(),
                        contentAlignment = Alignment.Center,
                    ) {
                        GlifoDeIcono(
                            dibujo = iconoDeLigas,
                            tinte = ColoresDeLigas.glifoDelVacio,
                            lado = MedidasDeLigas.glifoDelVacio,
                        )
                    }

                else ->
                    Column(
                        modifier = Modifier
                            .weight(1f)
                            .fillMaxWidth()
                            .verticalScroll(rememberScrollState()),
                        verticalArrangement = Arrangement.spacedBy(Espacio.md),
                        horizontalAlignment = Alignment.Start,
                    ) {
                        // Each row's tap lambda captures its own liga.id. The icon gets a null
                        // contentDescription while nombreAccesible labels the row.
                        modelo.ligas.forEach { liga ->
                            FilaDeLigas(
                                titulo = liga.nombre,
                                detalle = liga.detalle,
                                { Icon(imageVector = iconoDeLigas, contentDescription = null) },
                                nombreAccesible = liga.nombreAccesible,
                                alTocar = { alAbrirLiga(liga.id) },
                            )
                        }
                    }
            }
        }
        // Declared after the Column, so it is drawn on top of the list.
        BotonFlotanteDeLigas(
            texto = stringResource(R.string.action_create_league),
            alTocar = alCrearLiga,
            modificador =
                Modifier
                    .align(Alignment.BottomEnd)
                    .padding(
                        end = MedidasDeLigas.margen,
                        bottom = MedidasDeLigas.aireDelPieDeLaLista,
                    ),
        )
    }
}
