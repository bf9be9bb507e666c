package dev.lanrorel.livestudio.core

/**
 * Un paso del redimensionado con guías: el lugar que gana y las alineaciones
 * que siguen sostenidas, para pasarse de vuelta en el siguiente.
 */
data class ResultadoDelResize(val lugar: LugarEnElCuadro, val alineaciones: List<AlineacionDelEje> = emptyList())
