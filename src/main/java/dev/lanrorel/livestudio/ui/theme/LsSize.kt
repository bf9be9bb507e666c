package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.unit.dp

/** Objetivos táctiles y alturas de componentes. */
object LsSize {
    /**
     * Touch matches ZoomBlock at 44 dp, so each zoom segment is a full touch target.
     */
    val Touch = 44.dp            // objetivo táctil

    // Acción del estudio.
    val StudioAction = 52.dp

    // Botón y fila de una lista.
    val Button = 60.dp
    val ListItem = 72.dp

    // Margen lateral de las pantallas.
    val Screen = 20.dp

    // Tira del aire, sus fichas y su punto.
    val TiraDelAire = 32.dp
    /**
     * The 24 dp chip and 7 dp dot both fit within the 32 dp strip.
     */
    val ChipDelAire = 24.dp
    val PuntoDelAire = 7.dp

    // Cada segmento del zoom.
    val ZoomBlock = 44.dp

    // Fila de acción de las hojas.
    val HojaAccion = 48.dp

    // Chip de duración.
    val ChipDeDuracion = 40.dp

    // Alto de la banda de buffer.
    val BandaDelBufer = 46.dp

    // Lienzo de recorte y sus manijas.
    val PreviaDelLienzo = 160.dp
    val ManijaDelLienzo = 12.dp

    // Imán del recorte y los trazos de su guía.
    val UmbralDelIman = 8.dp
    /**
     * Dash and gap repeat every 10 dp along the guide.
     */
    val RayaDeLaGuia = 6.dp
    val HuecoDeLaGuia = 4.dp
}
