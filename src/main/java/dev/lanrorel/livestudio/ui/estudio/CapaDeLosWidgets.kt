/*
 * Draws the canvas overlay layer: each element's rectangle is scaled to the displayed canvas size
 * in pixels, then positioned and clipped, and its content is drawn according to its type. Carousel
 * elements get their images through recordarLosMedios, ask CuadroDelCarrusel for placements and
 * pass them to DibujoDelCarrusel. Scoreboard elements render a bitmap at the box's pixel size on a
 * background dispatcher and show it once it is ready. The same medios and marcador values are
 * passed to every element.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntOffset
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.PasoDelCarrusel
import dev.lanrorel.livestudio.ui.CuadroDelCarrusel
import dev.lanrorel.livestudio.ui.Medida
import dev.lanrorel.livestudio.ui.MarcadorCompose
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Tipo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

/**
 * Dibuja cada elemento de la capa sobre su recuadro ([ElementoDeLaCapa.lugar]), escalado al
 * tamaño en píxeles del lienzo mostrado.
 */
@Composable
fun CapaDeLosWidgets(
    elementos: List<ElementoDeLaCapa>,
    medios: MediosDelCarrusel,
    marcador: MarcadorEnElLienzo,
    anchoPx: Float,
    altoPx: Float,
) {
    // Density is read once and used below to turn the scaled pixel sizes into dp.
    val densidad = LocalDensity.current
    for (capa in elementos) {
        val lugar = capa.lugar
        // The offset is given in pixels, but size takes dp, so the sizes are converted through
        // density. For example, lugar.x = 0.25 on an 800 px canvas gives 200 px, and lugar.ancho =
        // 0.5 gives 400 px, shown as 400 px after conversion.
        val modificador = Modifier
            .offset { IntOffset((lugar.x * anchoPx).roundToInt(), (lugar.y * altoPx).roundToInt()) }
            .size(
                width = with(densidad) { (lugar.ancho * anchoPx).toDp() },
                height = with(densidad) { (lugar.alto * altoPx).toDp() },
            )
            .clipToBounds()
        // El contenido se recorta a su recuadro.
        Box(modifier = modificador) {
            ContenidoDeUnElemento(elemento = capa, medios = medios, marcador = marcador)
        }
    }
}

/**
 * Picks what to draw from the element's runtime type; the content fills the clipped box set up by
 * the caller.
 */
@Composable
private fun ContenidoDeUnElemento(
    elemento: ElementoDeLaCapa,
    medios: MediosDelCarrusel,
    marcador: MarcadorEnElLienzo,
) {
    // The context is read here, during composition, because composition locals cannot be read
    // inside the producer coroutine that renders the scoreboard.
    val contexto = LocalContext.current
    when (elemento) {
        is Carrusel -> Box(modifier = Modifier.fillMaxSize()) {
            val imagenes = recordarLosMedios(elemento.imagenes, medios)
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                // Placements are computed in pixels from the box constraints with a fixed
                // PasoDelCarrusel(0, 0, 0f). The lambda gives each path's loaded image size, or
                // null when that path has no entry in imagenes.
                val colocadas = CuadroDelCarrusel.colocaciones(
                    carrusel = elemento,
                    paso = PasoDelCarrusel(0, 0, 0f),
                    ancho = constraints.maxWidth,
                    alto = constraints.maxHeight,
                ) { ruta -> imagenes[ruta]?.let { Medida(it.width, it.height) } }
                DibujoDelCarrusel(
                    colocaciones = colocadas,
                    imagenes = imagenes,
                    modificador = Modifier.fillMaxSize(),
                )
            }
            // With no images, a centered notice is drawn on top of the carousel drawing.
            if (elemento.imagenes.isEmpty()) {
                Text(
                    text = stringResource(R.string.lienzo_sin_imagenes),
                    modifier = Modifier.align(Alignment.Center).padding(Espacio.sm),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center,
                    style = Tipo.chipDeEstado,
                )
            }
        }

        is Marcador -> Box(modifier = Modifier.fillMaxSize()) {
            BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
                val ancho = constraints.maxWidth
                val alto = constraints.maxHeight
                // Starts as null, so nothing is drawn until the first render finishes. The
                // producer runs again whenever the box size, data, teams or settings change.
                val imagen by produceState<ImageBitmap?>(
                    null, ancho, alto, marcador.datos, marcador.equipos, marcador.ajustes,
                ) {
                    // Rendering runs on Dispatchers.Default, off the main thread; the resulting
                    // bitmap is converted to an ImageBitmap for Compose.
                    value = withContext(Dispatchers.Default) {
                        MarcadorCompose.alRecuadro(
                            contexto = contexto,
                            estilo = marcador.ajustes.estilo,
                            datos = marcador.datos,
                            anchoCaja = ancho,
                            altoCaja = alto,
                            equipos = marcador.equipos,
                            celdas = marcador.ajustes.celdas,
                        ).asImageBitmap()
                    }
                }
                imagen?.let {
                    // FillBounds stretches the bitmap to fill the box exactly, without keeping its
                    // aspect ratio.
                    Image(
                        bitmap = it,
                        contentDescription = null,
                        modifier = Modifier.fillMaxSize(),
                        contentScale = ContentScale.FillBounds,
                    )
                }
            }
        }
    }
}
