package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/** Una miniatura cuadrada del carrusel; el borde es de acento y más grueso cuando está elegida. */
@Composable
fun MiniaturaDelCarrusel(
    nombre: String,
    medios: MediosDelCarrusel,
    elegida: Boolean,
    nombreAccesible: String,
    alTocar: () -> Unit,
) {
    val tamaño = LsSize.listItem
    // The dp size is rounded to whole pixels so the thumbnail is requested at the drawn size for
    // the current density; 48 dp at density 2.0 gives 96 px.
    val ladoPx = with(LocalDensity.current) { tamaño.roundToPx() }
    // Keyed on nombre and ladoPx, so the load restarts when either changes. It starts as null, and
    // stays null if miniatura returns null, so the placeholder shows until a bitmap arrives.
    val bitmap by produceState<ImageBitmap?>(null, nombre, ladoPx) {
        // Loading and conversion run on the IO dispatcher, off the main thread.
        value = withContext(Dispatchers.IO) {
            medios.miniatura(nombre, ladoPx)?.toImageBitmap()
        }
    }
    Box(
        modifier = Modifier
            .size(tamaño)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = Cromo.hundido,
                borde = if (elegida) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outlineVariant,
                trazoBorde = if (elegida) Trazo.grueso else Trazo.fino,
            )
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                // The tile is read as one button whose selected state follows elegida.
                role = Role.Button
                contentDescription = nombreAccesible
                selected = elegida
            },
        contentAlignment = Alignment.Center,
    ) {
        if (bitmap != null) {
            // No description of its own, because the merged parent node already announces
            // nombreAccesible.
            Image(
                bitmap = bitmap!!,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Sin miniatura, el hueco se rellena con el fondo hundido.
            Box(modifier = Modifier.fillMaxSize().background(Cromo.hundido))
        }
    }
}
