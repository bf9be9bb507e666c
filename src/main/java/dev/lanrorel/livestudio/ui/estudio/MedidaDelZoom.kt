package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.ui.unit.dp

import dev.lanrorel.livestudio.ui.theme.Trazo

/**
 * La geometría del control de zoom: el canal del deslizador, sus marcas y la perilla.
 */
internal object MedidaDelZoom {
    /**
     * Track height; the marks and the knob are placed relative to it.
     */
    val canal = 16.dp
    val marcaArriba = 9.dp        // qué tanto se alzan las marcas sobre el canal
    val altoDeLaMarca = 8.dp
    /**
     * Marks follow the theme's thick stroke width.
     */
    val anchoDeLaMarca = Trazo.grueso
    val anchoDeLaPerilla = 4.dp
    val altoDeLaPerilla = 20.dp
    val perillaArriba = 3.dp      // qué tanto se alza la perilla sobre el canal
    val radioDeLaPerilla = 2.dp
    val aireAbajo = 9.dp          // margen bajo el canal
}
