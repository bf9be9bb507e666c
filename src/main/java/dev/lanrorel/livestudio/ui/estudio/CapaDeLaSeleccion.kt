package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.systemGestureExclusion
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.IntOffset
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import kotlin.math.roundToInt

/**
 * Dibuja el marco de la selección con sus manijas (4 esquinas y, con [conLados], los 4 centros
 * de lado) y excluye los gestos del sistema en la zona táctil de cada manija.
 */
@Composable
internal fun CapaDeLaSeleccion(
    caja: LugarEnElCuadro,
    colorDeSeleccion: Color,
    anchoPx: Float,
    altoPx: Float,
    conLados: Boolean = false,
) {
    val densidad = LocalDensity.current
    // Caja en píxeles a partir de sus coordenadas relativas.
    val izqPx = caja.x * anchoPx
    val arriPx = caja.y * altoPx
    val anchoPxSel = caja.ancho * anchoPx
    val altoPxSel = caja.alto * altoPx
    // With x = 0.25, width = 0.5 and anchoPx = 1000, the edges fall at 250 and 750 and the middle
    // at 500.
    val derPx = izqPx + anchoPxSel
    val abajoPx = arriPx + altoPxSel
    val medioXPx = izqPx + anchoPxSel / 2f
    val medioYPx = arriPx + altoPxSel / 2f

    // Puntos de las manijas: esquinas y, si se pide, centros de los lados.
    val puntos = buildList {
        add(Offset(izqPx, arriPx)); add(Offset(derPx, arriPx))
        add(Offset(izqPx, abajoPx)); add(Offset(derPx, abajoPx))
        if (conLados) {
            add(Offset(medioXPx, arriPx)); add(Offset(medioXPx, abajoPx))
            add(Offset(izqPx, medioYPx)); add(Offset(derPx, medioYPx))
        }
    }

    // Dibujo del marco y de las manijas.
    val paint = remember<DrawScope.() -> Unit>(colorDeSeleccion, izqPx, arriPx, anchoPxSel, altoPxSel, densidad, puntos) {
        {
            val trazo = Trazo.grueso.toPx()
            drawRect(
                color = colorDeSeleccion,
                topLeft = Offset(izqPx, arriPx),
                size = Size(anchoPxSel, altoPxSel),
                style = Stroke(width = trazo),
            )
            val radioDeLaManija = LsSize.manijaDelLienzo.toPx() / 2f
            puntos.forEach { p ->
                drawCircle(color = Cromo.hundido, radius = trazo + radioDeLaManija, center = p)
                drawCircle(color = colorDeSeleccion, radius = radioDeLaManija, center = p)
            }
        }
    }
    Canvas(Modifier.fillMaxSize(), paint)

    // Zona táctil centrada en cada manija que excluye los gestos del sistema.
    val toquePx = with(densidad) { LsSize.touch.toPx() }
    puntos.forEach { p ->
        val offset = remember<Density.() -> IntOffset>(p, toquePx) {
            {
                // Shifts the box up and left by half its size so it is centered on the handle;
                // with a 96 px touch size, a handle at (200, 100) gives a top-left of (152, 52).
                IntOffset((p.x - toquePx / 2f).roundToInt(), (p.y - toquePx / 2f).roundToInt())
            }
        }
        Box(
            Modifier
                .offset(offset)
                .size(LsSize.touch)
                .systemGestureExclusion(),
        )
    }
}
