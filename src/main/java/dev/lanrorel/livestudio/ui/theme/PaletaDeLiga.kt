package dev.lanrorel.livestudio.ui.theme

import dev.lanrorel.livestudio.R

/**
 * La paleta de color de la liga del partido. Es una carta corta y cerrada,
 * no un picker libre: ocho colores, cada uno con su nombre.
 *
 * El nombre que lee el dropdown sale de acá mismo, así la pareja color-nombre
 * vive junta.
 */
object PaletaDeLiga {
    /** Los ocho colores con su nombre, en orden de elección. */
    val opciones: List<ColorElegible> = listOf(
        ColorElegible(0xFFE5484D.toInt(), R.string.color_rojo),
        ColorElegible(0xFFF08A24.toInt(), R.string.color_naranja),
        ColorElegible(0xFFFFB020.toInt(), R.string.color_ambar),
        ColorElegible(0xFF2ED573.toInt(), R.string.color_verde),
        ColorElegible(0xFF1FB6C1.toInt(), R.string.color_turquesa),
        ColorElegible(0xFF3B82F6.toInt(), R.string.color_azul),
        ColorElegible(0xFF8B5CF6.toInt(), R.string.color_violeta),
        ColorElegible(0xFFFFFFFF.toInt(), R.string.color_blanco),
    )
}
