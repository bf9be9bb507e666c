package dev.lanrorel.livestudio.ui.estudio

import android.os.SystemClock
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.CarruselEnElTiempo
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.ui.CuadroDelCarrusel
import dev.lanrorel.livestudio.ui.Medida
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import java.util.Locale
import kotlinx.coroutines.delay

/**
 * Previa en vivo del carrusel sobre un reloj local.
 */
@Composable
fun PreviaDelCarrusel(
    carrusel: Carrusel,
    medios: MediosDelCarrusel,
    orientacion: Orientacion,
) {
    val imagenes = recordarLosMedios(carrusel.imagenes, medios)

    val transcurrido = remember { mutableLongStateOf(0L) }
    // Keyed on images, interval and direction, so changing any of them restarts the preview from
    // time zero; an orientation change keeps the clock running.
    LaunchedEffect(carrusel.imagenes, carrusel.intervaloMs, carrusel.sentido) {
        // elapsedRealtime is monotonic, so wall-clock changes do not make the preview jump.
        val arranque = SystemClock.elapsedRealtime()
        transcurrido.longValue = 0L
        while (true) {
            // About 25 updates per second; each write recomposes whatever reads transcurrido,
            // which is the drawing below.
            delay(40)
            transcurrido.longValue = SystemClock.elapsedRealtime() - arranque
        }
    }

    Box(
        modifier = Modifier
            .width(LsSize.previaDelLienzo)
            .aspectRatio(orientacion.ancho.toFloat() / orientacion.alto)
            .clipToBounds()
            .cromo(
                MaterialTheme.shapes.small,
                Cromo.hundido,
                MaterialTheme.colorScheme.outlineVariant,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // Pixel constraints, so placements are computed in the box's own pixels.
            val anchoPx = constraints.maxWidth
            val altoPx = constraints.maxHeight
            val paso = CarruselEnElTiempo.paso(
                cantidadImagenes = carrusel.imagenes.size,
                intervaloMs = carrusel.intervaloMs,
                transicionMs = 440L,
                tiempoMs = transcurrido.longValue,
            )

            // Kept until the image map changes. Names with no loaded bitmap yield null.
            val dimensionesDe = remember(imagenes) {
                { nombre: String ->
                    val bitmap = imagenes[nombre]
                    if (bitmap != null) {
                        Medida(ancho = bitmap.width, alto = bitmap.height)
                    } else {
                        null
                    }
                }
            }
            val colocadas = CuadroDelCarrusel.colocaciones(
                carrusel = carrusel,
                paso = paso,
                anchoDestino = anchoPx,
                altoDestino = altoPx,
                dimensionesDe = dimensionesDe,
            )
            DibujoDelCarrusel(
                colocaciones = colocadas,
                imagenes = imagenes,
                modificador = Modifier.fillMaxSize(),
            )
        }

        // Declared after the drawing so the label paints on top of it.
        Text(
            text = stringResource(R.string.lienzo_previa).uppercase(Locale.ROOT),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(Espacio.xs)
                .background(
                    color = Cromo.hundido.copy(alpha = 0.72f),
                    shape = MaterialTheme.shapes.small,
                )
                .padding(horizontal = Espacio.xs, vertical = Espacio.xs),
            color = MaterialTheme.colorScheme.onSurface,
            style = Tipo.micro,
        )
    }
}
