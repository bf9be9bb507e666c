/*
 * Builds the wizard's icons as Compose ImageVectors on a 24 by 24 dp canvas with a 24-unit
 * viewport, so path coordinates map one unit per dp. Every icon except iconoDeGrabacion goes
 * through iconoDeTrazo, which parses an SVG path string into a black, 2-wide, rounded, unfilled
 * stroke; iconoDeGrabacion is built by hand to add a filled inner circle.
 */
package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.PathParser
import androidx.compose.ui.unit.dp

/**
 * Two half-circle arcs of radius 9 around (12,12) close a full ring; the second subpath is a
 * closed shape inside it.
 */
val iconoDePelota: ImageVector = iconoDeTrazo("pelota",
    "M21 12a9 9 0 1 1 -18 0a9 9 0 1 1 18 0M12 8l3 2-1 4h-4l-1-4z")

val iconoDeTrofeo: ImageVector = iconoDeTrazo("trofeo",
    "M8 4h8v5a4 4 0 01-8 0zM8 6H5a3 3 0 003 4M16 6h3a3 3 0 01-3 4M12 13v4M8 20h8")

/** Círculo de línea con un punto relleno en el centro. */
val iconoDeGrabacion: ImageVector = ImageVector.Builder("grabacion", 24.dp, 24.dp, 24f, 24f)
    .addPath(
        PathParser().parsePathString("M21 12a9 9 0 1 1 -18 0a9 9 0 1 1 18 0").toNodes(),
        fill = null, fillAlpha = 1f,
        stroke = SolidColor(Color.Black), strokeAlpha = 1f,
        strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
    )
    .addPath(
        PathParser().parsePathString("M16 12a4 4 0 1 1 -8 0a4 4 0 1 1 8 0").toNodes(),
        fill = SolidColor(Color.Black),
    )
    .build()

/**
 * Each "h.01" is a near-zero segment that the round caps turn into a dot.
 */
val iconoDeServidor: ImageVector = iconoDeTrazo("servidor",
    "M5 4h14a2 2 0 012 2v2a2 2 0 01-2 2H5a2 2 0 01-2-2V6a2 2 0 012-2zM5 14h14a2 2 0 012 2v2a2 2 0 01-2 2H5a2 2 0 01-2-2v-2a2 2 0 012-2zM7 7h.01M7 17h.01")

val iconoDeEscudo: ImageVector = iconoDeTrazo("escudo", "M12 3l7 3v6c0 4.5-3 7.5-7 9-4-1.5-7-4.5-7-9V6z")

/**
 * Two 14-unit strokes crossing at the center (12,12).
 */
val iconoDeSuma: ImageVector = iconoDeTrazo("suma", "M12 5v14M5 12h14")

/** Barras de calidad. */
val iconoDeCalidad: ImageVector = iconoDeTrazo("calidad", "M6 18v-4M12 18V9M18 18V5")

/** Un ícono de línea: trazo negro de 2 de ancho con puntas y uniones redondeadas. */
private fun iconoDeTrazo(nombre: String, trazo: String): ImageVector =
    ImageVector.Builder(nombre, 24.dp, 24.dp, 24f, 24f)
        .addPath(
            PathParser().parsePathString(trazo).toNodes(),
            fill = null, fillAlpha = 1f,
            stroke = SolidColor(Color.Black), strokeAlpha = 1f,
            strokeLineWidth = 2f, strokeLineCap = StrokeCap.Round, strokeLineJoin = StrokeJoin.Round,
        )
        .build()
