package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Los colores de ESTADO del botón al aire.
 *
 * @property alAire el fondo del botón al aire.
 * @property alAireApretado el toque transitorio sobre el estado al aire: pulsado.
 * @property conectando el color del "conectando".
 * @property listo el color del listo.
 */
data class ColoresDeEstado(
    val alAire: Color,
    val alAireApretado: Color,
    val conectando: Color,
    val listo: Color,
)
