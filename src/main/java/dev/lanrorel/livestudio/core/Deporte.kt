package dev.lanrorel.livestudio.core

/**
 * El deporte del programa: qué períodos puede tener y si tiene reloj o no.
 */
enum class Deporte(
    val periodos: List<String>,
    val tieneReloj: Boolean,
    /**
     * Los contadores que el deporte trae. Vacío = el deporte NO usa contadores.
     */
    val contadores: List<Contador> = emptyList(),
) {
    FUTBOL(
        listOf("1T", "Descanso", "2T", "Final"),
        tieneReloj = true,
    ),
    ;

    /**
     * Clamped at 0 so an empty period list still yields index 0.
     */
    val ultimoIndice: Int get() = (periodos.size - 1).coerceAtLeast(0)

    /**
     * Clamped: past the last period it stays there and never wraps to the first.
     */
    fun siguienteA(indice: Int): Int = (indice + 1).coerceIn(0, ultimoIndice)
    fun anteriorA(indice: Int): Int = (indice - 1).coerceIn(0, ultimoIndice)
    /**
     * Indices past the end also count as last.
     */
    fun esElUltimo(indice: Int): Boolean = indice >= ultimoIndice

    companion object {
        val porDefecto = FUTBOL
    }
}
