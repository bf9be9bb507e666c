package dev.lanrorel.livestudio.core

/**
 * Qué celdas DE TIEMPO muestra el marcador. Son independientes: el reloj y el período pueden
 * verse los dos, solo uno, o ninguno.
 */
data class CeldasDelMarcador(
    val mostrarTiempo: Boolean = true,
    val mostrarPeriodo: Boolean = true,
) {
    companion object {
        /**
         * TODAS relies on both defaults being true.
         */
        val TODAS = CeldasDelMarcador()
        val NINGUNA = CeldasDelMarcador(mostrarTiempo = false, mostrarPeriodo = false)
    }
}
