package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import dev.lanrorel.livestudio.ui.ImagenColocada
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Icono
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast

/** Carga en segundo plano las imágenes de [nombres]; hasta entonces devuelve un mapa vacío. */
@Composable
fun recordarLosMedios(nombres: List<String>, medios: MediosDelCarrusel): Map<String, ImageBitmap> =
    produceState(initialValue = mapOf<String, ImageBitmap>(), nombres, medios) {
        // Reloads off the main thread whenever nombres or medios change; the whole map is replaced
        // at once.
        value = withContext(Dispatchers.IO) { cargarMedios(nombres, medios) }
    }.value

/**
 * Todas las piezas del carrusel en un mismo `Canvas`.
 */
@Composable
fun DibujoDelCarrusel(
    colocaciones: List<ImagenColocada>,
    imagenes: Map<String, ImageBitmap>,
    modificador: Modifier = Modifier,
) {
    Canvas(modificador) {
        for (colocada in colocaciones) {
            // Pieces whose image has not loaded yet, or failed to load, are skipped, so the first
            // frames may draw nothing while the map is still empty.
            val bitmap = imagenes[colocada.nombre] ?: continue
            // Sizes are rounded to whole pixels and kept at least 1, so a piece 0.4 wide still
            // draws one pixel wide.
            drawImage(
                bitmap,
                dstOffset = IntOffset(colocada.izquierda.roundToInt(), colocada.arriba.roundToInt()),
                dstSize = IntSize(
                    colocada.ancho.roundToInt().coerceAtLeast(1),
                    colocada.alto.roundToInt().coerceAtLeast(1),
                ),
                filterQuality = FilterQuality.Medium,
            )
        }
    }
}

/** El ícono `+`, dibujado con dos líneas. */
@Composable
fun IconoDeAgregar(modificador: Modifier = Modifier) {
    val tinta = MaterialTheme.colorScheme.onPrimary
    Canvas(modificador.size(Icono.grande)) {
        // Uses the smaller side, so on a 48-unit canvas the lines are 5.76 thick and cross at 24.
        val centro = size.minDimension / 2f
        val grueso = size.minDimension * 0.12f
        drawLine(
            tinta,
            start = Offset(centro, size.height * 0.18f),
            end = Offset(centro, size.height * 0.82f),
            strokeWidth = grueso,
            cap = StrokeCap.Round,
        )
        drawLine(
            tinta,
            start = Offset(size.width * 0.18f, centro),
            end = Offset(size.width * 0.82f, centro),
            strokeWidth = grueso,
            cap = StrokeCap.Round,
        )
    }
}
