package dev.lanrorel.livestudio.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * El cromo del tablero: los tonos de contenedor del esquema oscuro en su papel
 * (el hundido, la página, las piezas y la acción).
 */
object Cromo {

    /**
     * Each getter reads a role of esquemaLivestudio, so retuning that scheme changes the chrome
     * too.
     */
    val hundido: Color get() = esquemaLivestudio.surfaceContainerLowest
    val pagina: Color get() = esquemaLivestudio.surfaceContainerLow

    val pieza: Color get() = esquemaLivestudio.surfaceContainerHigh

    val accion: Color get() = esquemaLivestudio.surfaceContainerHighest

}
