package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.dp

/** Objetivos táctiles y alturas de componentes. */
object LsSize {
    /**
     * touch matches zoomBlock at 44 dp, so each zoom segment is a full touch target.
     */
    val touch = 44.dp            // objetivo táctil

    // Ícono suelto de una fila.
    val icon = 24.dp

    // Acción del estudio.
    val studioAction = 52.dp

    // Botón y fila de una lista.
    val button = 60.dp
    val listItem = 72.dp

    // Margen lateral de las pantallas.
    val screen = 20.dp

    // Tira del aire, sus fichas y su punto.
    val tiraDelAire = 32.dp
    /**
     * The 24 dp chip and 7 dp dot both fit within the 32 dp strip.
     */
    val chipDelAire = 24.dp
    val puntoDelAire = 7.dp

    // Cada segmento del zoom.
    val zoomBlock = 44.dp

    // Fila de acción de las hojas.
    val hojaAccion = 48.dp

    // Chip de duración.
    val chipDeDuracion = 40.dp

    // Alto de la banda de buffer.
    val bandaDelBufer = 46.dp

    // Lienzo de recorte y sus manijas.
    val previaDelLienzo = 160.dp
    val manijaDelLienzo = 12.dp

    // Imán del recorte y los trazos de su guía.
    val umbralDelIman = 8.dp
    /**
     * Dash and gap repeat every 10 dp along the guide.
     */
    val rayaDeLaGuia = 6.dp
    val huecoDeLaGuia = 4.dp
}
