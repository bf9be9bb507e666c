/*
 * Builds the studio's toolbar icons as Compose `ImageVector`s from SVG path strings on a 24×24
 * viewport, sized 24 dp so one viewport unit is one dp. Outline icons go through `trazo`, which
 * passes the default width to `trazoConGrosor`. That function turns each string into its own
 * black, round-capped stroked path. The gear goes through `relleno` instead, which adds a single
 * black filled path with no stroke. Each top-level icon is built once, when the file's values are
 * first initialized.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.graphics.vector.addPathNodes
import androidx.compose.ui.unit.dp

/*
 * Controles del estudio dibujados a mano sobre un lienzo de 24×24.
 * Casi todos son de trazo; el engranaje va relleno.
 */
private const val LIENZO = 24f

/** Grosor del trazo, en coordenadas del lienzo. */
private const val GROSOR = 2f

/** Escudo de trazo. */
val iconoDeEscudo = trazo("Escudo", "M12 3l7 3v6c0 4.5-3 7.5-7 9-4-1.5-7-4.5-7-9V6z")

/** Tres capas apiladas. */
val iconoDeEscena = trazo(
    "Escena",
    "M12 3.2 L21 7.4 L12 11.6 L3 7.4 Z",
    "M3 12.5 L12 16.7 L21 12.5",
    "M3 17.4 L12 21.6 L21 17.4",
)

/** Un aparato redondeado, girado, con una flecha en arco debajo. */
val iconoDeGirar = trazo(
    "Girar",
    "M9.04 5.36 L12.45 3.70 Q14.43 2.73 15.39 4.71 L19.78 13.70 Q20.74 15.67 18.76 16.64 L15.35 18.30 Q13.37 19.27 12.41 17.29 L8.02 8.30 Q7.06 6.33 9.04 5.36 Z",
    "M11.40 21.86 A9.20 9.20 0 0 1 3.85 11.84",
    "M3.85 11.84 L2.55 14.09",
    "M3.85 11.84 L4.65 14.31",
)

/** Lupa con el signo más adentro. */
val iconoDeZoom = trazo(
    "Zoom",
    "M10.5 4 A6.5 6.5 0 0 1 10.5 17 A6.5 6.5 0 0 1 10.5 4",
    "M15.6 15.6 L21 21",
    "M10.5 7.5 V13.5",
    "M7.5 10.5 H13.5",
)

/** Flecha girando, con un trazo algo más grueso. */
val iconoDeRepeticion = trazoConGrosor(
    "Repeticion",
    2.2f,
    "M3 12a9 9 0 1 0 3-6.7",
    "M3 4v5h5",
)

/** Una cruz con flechas en las cuatro puntas. */
val iconoDeMover = trazo(
    "Mover",
    "M12 3v18",
    "M8.5 6.5L12 3l3.5 3.5",
    "M8.5 17.5L12 21l3.5-3.5",
    "M3 12h18",
    "M6.5 8.5L3 12l3.5 3.5",
    "M17.5 8.5L21 12l-3.5 3.5",
)

/** La rueda dentada, rellena. */
val iconoDeEngranaje = relleno(
    "Ajustes",
    "M19.14 12.94c0.04-0.3 0.06-0.61 0.06-0.94c0-0.32-0.02-0.64-0.07-0.94l2.03-1.58c0.18-0.14 0.23-0.41 0.12-0.61l-1.92-3.32c-0.12-0.22-0.37-0.29-0.59-0.22l-2.39 0.96c-0.5-0.38-1.03-0.7-1.62-0.94L14.4 2.81c-0.04-0.24-0.24-0.41-0.48-0.41h-3.84c-0.24 0-0.43 0.17-0.47 0.41L9.25 5.35C8.66 5.59 8.12 5.92 7.63 6.29L5.24 5.33c-0.22-0.08-0.47 0-0.59 0.22L2.74 8.87C2.62 9.08 2.66 9.34 2.86 9.48l2.03 1.58C4.84 11.36 4.8 11.69 4.8 12s0.02 0.64 0.07 0.94l-2.03 1.58c-0.18 0.14-0.23 0.41-0.12 0.61l1.92 3.32c0.12 0.22 0.37 0.29 0.59 0.22l2.39-0.96c0.5 0.38 1.03 0.7 1.62 0.94l0.36 2.54c0.05 0.24 0.24 0.41 0.48 0.41h3.84c0.24 0 0.44-0.17 0.47-0.41l0.36-2.54c0.59-0.24 1.13-0.56 1.62-0.94l2.39 0.96c0.22 0.08 0.47 0 0.59-0.22l1.92-3.32c0.12-0.22 0.07-0.47-0.12-0.61L19.14 12.94zM12 15.6c-1.98 0-3.6-1.62-3.6-3.6s1.62-3.6 3.6-3.6s3.6 1.62 3.6 3.6S13.98 15.6 12 15.6z",
)

/**
 * A hook pointing left at (4,9), then a line to x=12 that turns down along a radius-4 arc and ends
 * at y=20.
 */
val iconoDeDeshacer = trazo("Deshacer", "M9 14L4 9l5-5", "M4 9h12a4 4 0 0 1 4 4v7")

/**
 * Mirrors `iconoDeDeshacer` across x=12, so each x becomes 24−x (for example 9→15 and 4→20). The
 * arc's sweep flag flips from 1 to 0 so the curve still bends downward.
 */
val iconoDeRehacer = trazo("Rehacer", "M15 14L20 9l-5-5", "M20 9h-12a4 4 0 0 0-4 4v7")

/** Flecha hacia arriba sobre una capa. */
val iconoDeAdelante = trazo("Adelante", "M12 3v9", "M8.5 6.5L12 3l3.5 3.5", "M5 15h14v6H5z")

/**
 * A full 11×11 square at (9,9), plus an open outline from (15,5) to (4,4) to (4,15) that shows a
 * second sheet behind it.
 */
val iconoDeDuplicar = trazo("Duplicar", "M9 9h11v11H9z", "M15 5V4H4v11h1")

/**
 * A lid line, a handle, a body that narrows from 6–18 to 7–17, and two inner ribs.
 */
val iconoDeQuitar = trazo(
    "Quitar",
    "M4 7h16",
    "M9 7V4h6v3",
    "M6 7l1 13h10l1-13",
    "M10 11v5",
    "M14 11v5",
)

/**
 * Passes `GROSOR` as the width and spreads the varargs unchanged.
 */
private fun trazo(nombre: String, vararg trazos: String) = trazoConGrosor(nombre, GROSOR, *trazos)

/**
 * Each string becomes a separate path, so pieces given as separate strings are never joined into
 * one outline.
 */
private fun trazoConGrosor(nombre: String, grosor: Float, vararg trazos: String): ImageVector =
    ImageVector.Builder(
        name = nombre,
        defaultWidth = LIENZO.dp,
        defaultHeight = LIENZO.dp,
        viewportWidth = LIENZO,
        viewportHeight = LIENZO,
    ).apply {
        // An empty `trazos` gives a vector with no paths.
        for (s in trazos) {
            // Only a stroke is set, so closed shapes such as the shield stay hollow.
            addPath(
                pathData = addPathNodes(s),
                stroke = SolidColor(Color.Black),
                strokeLineWidth = grosor,
                strokeLineCap = StrokeCap.Round,
                strokeLineJoin = StrokeJoin.Round,
            )
        }
    }.build()

/**
 * Takes a single path string, so every contour must be written as subpaths inside `dibujo`.
 */
private fun relleno(nombre: String, dibujo: String) =
    ImageVector.Builder(
        name = nombre,
        defaultWidth = LIENZO.dp,
        defaultHeight = LIENZO.dp,
        viewportWidth = LIENZO,
        viewportHeight = LIENZO,
    ).apply {
        // Only a fill is set, with no stroke, so the shape's edge is not outlined.
        addPath(pathData = addPathNodes(dibujo), fill = SolidColor(Color.Black))
    }.build()
