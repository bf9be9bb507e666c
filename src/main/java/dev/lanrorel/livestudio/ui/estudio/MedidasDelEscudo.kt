package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.ui.unit.dp

/**
 * Las medidas del escudo: el lado del recuadro y el tamaño de la insignia.
 */
internal object MedidasDelEscudo {
    val LADO = 22.dp
    /**
     * 12 dp inside the 22 dp side leaves 10 dp of margin in total.
     */
    val INSIGNIA = 12.dp
}
