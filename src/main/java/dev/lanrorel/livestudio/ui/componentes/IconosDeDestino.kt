package dev.lanrorel.livestudio.ui.componentes

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

// Los íconos de los destinos de primer nivel, dibujados a mano sobre un lienzo de 24 unidades.
private const val LIENZO = 24f
/**
 * This is in viewport units. With a 24-unit viewport at 24dp, one unit is 1dp, so lines are 2dp
 * thick.
 */
private const val GROSOR = 2f

// --- TRANSMITIR: punto central y ondas a los lados ---
val iconoDeTransmitir: ImageVector = run {
    // The viewport matches the 24dp size, so path coordinates map one to one. The dot is two
    // radius-2 arcs from (12,10) to (12,14) and back, which makes a full circle centred at
    // (12,12).
    val v = ImageVector.Builder(
        "Transmitir", 24.dp, 24.dp, LIENZO, LIENZO,
    )
    // Punto central relleno
    v.addPath(
        pathData = addPathNodes("M12,10 a2,2 0 1,0 0,4 a2,2 0 1,0 0,-4"),
        fill = SolidColor(Color.Black),
    )
    // Ondas de trazo, dos a cada lado
    listOf(
        "M7.8 7.8a6 6 0 000 8.4",
        "M16.2 7.8a6 6 0 010 8.4",
        "M4.9 4.9a10 10 0 000 14.2",
        "M19.1 4.9a10 10 0 010 14.2",
    ).forEach { d ->
        v.addPath(
            pathData = addPathNodes(d),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = GROSOR,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
    v.build()
}

// --- EQUIPOS: escudo ---
val iconoDeEquipos: ImageVector =
    pintarTrazo("Equipos", "M12 3l7 3v6c0 4.5-3 7.5-7 9-4-1.5-7-4.5-7-9V6z")

// --- LIGAS: copa ---
val iconoDeLigas: ImageVector =
    pintarTrazo(
        "Ligas",
        "M8 4h8v5a4 4 0 01-8 0z", // cuerpo
        "M8 6H5a3 3 0 003 4", "M16 6h3a3 3 0 01-3 4", // asas
        "M12 13v4", "M8 20h8", // pie
    )

// --- Flecha ---
val iconoDeFlecha: ImageVector = pintarTrazo("Flecha", "M9 5l7 7-7 7")

/** Pinta trazos de silueta (grosor parejo, caps/joints redondos, sin relleno). */
private fun pintarTrazo(nombre: String, vararg trazos: String): ImageVector {
    // This uses the same 24-unit viewport and stroke as iconoDeTransmitir, so all icons share one
    // scale.
    val v = ImageVector.Builder(
        nombre, 24.dp, 24.dp, LIENZO, LIENZO,
    )
    // Each string becomes its own stroked path with no fill, drawn in argument order. An open path
    // like "M12 13v4" draws just a line.
    trazos.forEach { d ->
        v.addPath(
            pathData = addPathNodes(d),
            stroke = SolidColor(Color.Black),
            strokeLineWidth = GROSOR,
            strokeLineCap = StrokeCap.Round,
            strokeLineJoin = StrokeJoin.Round,
        )
    }
    return v.build()
}
