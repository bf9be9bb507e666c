/*
 * Builds the shell for the main screens: a Scaffold whose bottom bar shows one item per
 * DestinoDeLaApp entry, with the caller's content in the body. CascaraDeDestinos passes the
 * current destino and the callback to BarraDeDestinos. BarraDeDestinos marks the entry equal to
 * destino as selected and reports taps through alElegirDestino. PastillaDelDestino draws each icon
 * in a fixed rounded pill. No selection state is kept here, so the highlight only moves when the
 * caller recomposes with the new destino.
 */
package dev.lanrorel.livestudio.ui.componentes

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.formaRedonda

// Contenedor de las pantallas principales con la barra inferior de destinos.
//
// El contenido recibe el margen que dicta el Scaffold (para no quedar tapado por la barra
// de navegación).
@Composable
fun CascaraDeDestinos(
    destino: DestinoDeLaApp,
    alElegirDestino: (DestinoDeLaApp) -> Unit,
    modificador: Modifier = Modifier,
    contenido: @Composable () -> Unit
) {
    // The Scaffold measures the bottom bar and hands its space to the body as margen, which is why
    // that value must reach the content.
    Scaffold(
        modifier = modificador,
        bottomBar = {
            BarraDeDestinos(destino, alElegirDestino)
        },
        containerColor = MaterialTheme.colorScheme.background,
        contentColor = MaterialTheme.colorScheme.onBackground
    ) { margen ->
        // El margen del Scaffold se aplica al Box padre del contenido.
        androidx.compose.foundation.layout.Box(
            modifier = Modifier
                .fillMaxSize()
                .padding(margen),
            contentAlignment = androidx.compose.ui.Alignment.TopStart
        ) {
            // The content fills the padded Box, and TopStart pins anything smaller than that area
            // to the top-left corner.
            contenido()
        }
    }
}

// Barra inferior en formato Material 3: icono dentro de una pastilla redondeada y etiqueta
// de una sola línea.
@Composable
fun BarraDeDestinos(
    destino: DestinoDeLaApp,
    alElegirDestino: (DestinoDeLaApp) -> Unit,
    modificador: Modifier = Modifier
) {
    // The bar uses surfaceContainer, so the selected pill's secondaryContainer background stands
    // out against it.
    NavigationBar(
        modifier = modificador,
        containerColor = MaterialTheme.colorScheme.surfaceContainer,
        contentColor = MaterialTheme.colorScheme.onSurface
    ) {
        // Items follow the declaration order of the enum entries, so adding an entry adds a tab.
        // Because destino is a non-null entry of the same enum, exactly one item is selected.
        DestinoDeLaApp.entries.forEach { item ->
            val seleccionado = item == destino
            // The selected state shows in two ways: a SemiBold label instead of Medium, and a
            // filled pill.
            NavigationBarItem(
                selected = seleccionado,
                // Se memoriza el callback por destino para no crear uno nuevo en cada recomposición.
                onClick = remember(alElegirDestino, item) {
                    { alElegirDestino(item) }
                },
                icon = {
                    PastillaDelDestino(
                        dibujo = item.grafico,
                        seleccionado = seleccionado
                    )
                },
                label = {
                    Text(
                        text = stringResource(item.etiqueta),
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis,
                        style = MaterialTheme.typography.labelMedium.copy(
                            fontWeight = if (seleccionado) FontWeight.SemiBold else FontWeight.Medium
                        )
                    )
                },
                colors = NavigationBarItemDefaults.colors(
                    // El estado activo se comunica mediante tipografía y pastilla, sin indicador.
                    selectedIconColor = MaterialTheme.colorScheme.onSurface,
                    selectedTextColor = MaterialTheme.colorScheme.onSurface,
                    indicatorColor = Color.Transparent,
                    unselectedIconColor = MaterialTheme.colorScheme.onSurfaceVariant,
                    unselectedTextColor = MaterialTheme.colorScheme.onSurfaceVariant
                )
            )
        }
    }
}

/**
 * Each pill is 60 by 32 dp, and the icon is centred inside it.
 */
private val ANCHO_DE_LA_PASTILLA = 60.dp
private val ALTO_DE_LA_PASTILLA = 32.dp

/**
 * Draws the destination icon inside a rounded pill whose size is the same whether or not the item
 * is selected.
 */
@Composable
private fun PastillaDelDestino(
    dibujo: ImageVector,
    seleccionado: Boolean
) {
    Box(
        modifier = Modifier
            .width(ANCHO_DE_LA_PASTILLA)
            .height(ALTO_DE_LA_PASTILLA)
            .clip(formaRedonda)
            .background(
                // Solo el destino activo muestra el fondo de la pastilla.
                if (seleccionado) {
                    // For example, only the selected item gets this colour, while the other items
                    // keep their transparent pill.
                    MaterialTheme.colorScheme.secondaryContainer
                } else {
                    // A transparent background still leaves the 60 by 32 dp box in the layout, so
                    // icons stay in place when the selection changes.
                    Color.Transparent
                }
            ),
        contentAlignment = Alignment.Center
    ) {
        // No contentDescription is set because the item's text label already names the
        // destination.
        Icon(
            imageVector = dibujo,
            contentDescription = null,
            modifier = Modifier.size(Icono.grande)
        )
    }
}
