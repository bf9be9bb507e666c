package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.testTag
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.Lado
import dev.lanrorel.livestudio.estudio.EstadoEstudio
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra

@Composable
private fun PanelDeControles(
    estado: EstadoEstudio,
    faltaPermiso: Boolean,
    acciones: AccionesDeEstudio,
    escenasAbiertas: Boolean,
    zoomAbierto: Boolean,
    alElegirEscena: (Escena) -> Unit,
    alSumarGol: (Lado) -> Unit,
    alPedirParar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // La distribución del panel cambia según el ancho disponible: dos columnas o una sola.
    BoxWithConstraints(
        modifier = modificador
            .fillMaxWidth()
            .testTag("panel-del-estudio")
            .cromo(
                forma = MaterialTheme.shapes.large,
                color = MaterialTheme.extra.studioPanel,
                colorBorde = MaterialTheme.colorScheme.outlineVariant,
            )
            .padding(Espacio.sm),
    ) {
        // maxWidth is measured inside the Espacio.sm padding, so the threshold is compared against
        // the content width. At exactly ANCHO_DE_LAS_DOS_COLUMNAS the panel already uses two
        // columns.
        val enColumnas = maxWidth >= ANCHO_DE_LAS_DOS_COLUMNAS

        if (enColumnas) {
            // IntrinsicSize.Min makes the row only as tall as its tallest column. The divider's
            // fillMaxHeight then matches that height instead of stretching to the parent's
            // maximum.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Espacio.md),
                verticalAlignment = Alignment.Top,
            ) {
                // Both columns use weight(1f), so they split equally whatever width is left after
                // the divider and the two gaps.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The clock gap is passed only here; the single-column layout uses the
                    // section's default.
                    SeccionDelMarcador(estado, acciones, alSumarGol, huecoDelReloj = Espacio.sm)
                }
                Box(
                    modifier = Modifier
                        .width(Trazo.fino)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    SeccionDeLaEmision(
                        estado, faltaPermiso, acciones, escenasAbiertas, zoomAbierto,
                        alElegirEscena, alPedirParar,
                    )
                }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SeccionDelMarcador(estado, acciones, alSumarGol)
                // Padding comes before height and background, so the line stays Trazo.fino thick
                // and the vertical gap around it stays unpainted.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Espacio.sm)
                        .height(Trazo.fino)
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
                SeccionDeLaEmision(
                    estado, faltaPermiso, acciones, escenasAbiertas, zoomAbierto,
                    alElegirEscena, alPedirParar,
                )
            }
        }
    }
}
