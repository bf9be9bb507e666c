package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Radio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

/**
 * La pista del fragmento: las muescas marcan los goles visibles y la cabeza
 * marca el instante que se reproduce.
 */
@Composable
private fun PistaConElFragmento(
    estado: EstadoDeLaRepeticion,
    cabeza: Long,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit,
) {
    // Valores vigentes para los lectores que sobreviven a la recomposición.
    val estadoVigente by rememberUpdatedState(estado)
    val cabezaVigente by rememberUpdatedState(cabeza)
    val cambiar by rememberUpdatedState(alCambiar)
    val arrastrar by rememberUpdatedState(alArrastrar)

    val desdeMs = 0L
    // A zero duration still yields a 0..1 ms range, so the track always has a non-empty span.
    val hastaMs = estado.duracionTotalMs.coerceAtLeast(1L)
    BoxWithConstraints(Modifier.fillMaxWidth().height(LsSize.touch)) {
        val densidad = LocalDensity.current
        val margenPx = with(densidad) { Espacio.md.toPx() }
        // El ancho útil descuenta una caja de toque.
        val anchoPx = with(densidad) { (maxWidth - LsSize.touch).toPx() }

        fun xDe(ms: Long): Float =
            ZonasDeLaBanda.xDelInstante(ms, desdeMs, hastaMs, anchoPx, margenPx)

        fun comoDp(pixeles: Float): Dp = with(densidad) { pixeles.toDp() }

        val colorDeLaCabeza = MaterialTheme.colorScheme.primary
        val colorDeLaMuesca = MaterialTheme.colorScheme.outline.copy(alpha = 0.5f)

        // Goals sharing a mark draw a single line, and marks outside 0..hastaMs are dropped rather
        // than drawn off the track.
        val golesVisibles = estado.goles
            .map { it.marcaMs }.distinct()
            .filter { it in desdeMs..hastaMs }

        // Computed once per composition and read by the head's canvas.
        val cabezaX = xDe(cabeza)
        Canvas(
            Modifier
                .fillMaxSize(),
        ) {
            val grosor = Trazo.grueso.toPx()
            // Una raya vertical por cada gol visible.
            for (t in golesVisibles) {
                val x = xDe(t)
                drawLine(
                    color = colorDeLaMuesca,
                    start = Offset(x, 0f),
                    end = Offset(x, size.height),
                    strokeWidth = grosor,
                    cap = StrokeCap.Round,
                )
            }
        }
        // Drawn after the marks' canvas so the head paints over any mark at the same x.
        Canvas(
            Modifier
                .fillMaxSize(),
        ) {
            // La cabeza: una raya vertical con un círculo arriba.
            val grosor = Trazo.grueso.toPx()
            val radio = LsSize.manijaDelLienzo.toPx() / 2f
            drawLine(
                color = colorDeLaCabeza,
                start = Offset(cabezaX, 0f),
                end = Offset(cabezaX, size.height),
                strokeWidth = grosor,
                cap = StrokeCap.Round,
            )
            // Centring at y = radio puts the circle's top on the canvas top edge instead of
            // cutting it in half.
            drawCircle(
                color = colorDeLaCabeza,
                radius = radio,
                center = Offset(cabezaX, radio),
            )
        }
    }
}

/**
 * La pestaña en el borde de la banda: un asa redondeada hacia el lado que
 * indica [haciaLaDerecha], con nombre y estado del borde para accesibilidad.
 */
@Composable
private fun PestanaDeLaBanda(
    desplazamiento: Dp,
    haciaLaDerecha: Boolean,
    nombre: String,
    estadoDelBorde: String,
) {
    val mitadDeLaCaja = LsSize.touch / 2
    val anchoDeLaPestana = LsSize.manijaDelLienzo
    Box(
        Modifier
            .offset(x = desplazamiento)
            .width(LsSize.touch)
            .fillMaxHeight()
            .semantics(mergeDescendants = true) {
                contentDescription = nombre
                stateDescription = estadoDelBorde
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            Modifier
                .offset(x = if (haciaLaDerecha) mitadDeLaCaja else mitadDeLaCaja - anchoDeLaPestana)
                .width(anchoDeLaPestana)
                .fillMaxHeight()
                .clip(
                    if (haciaLaDerecha) RoundedCornerShape(topEnd = Radio.chico, bottomEnd = Radio.chico)
                    else RoundedCornerShape(topStart = Radio.chico, bottomStart = Radio.chico),
                )
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            // A small rounded grip drawn centred on the tab in the contrasting colour.
            Box(
                Modifier
                    .width(Trazo.grueso)
                    .height(Espacio.md)
                    .clip(formaRedonda)
                    .background(MaterialTheme.colorScheme.onPrimary),
            )
        }
    }
}
