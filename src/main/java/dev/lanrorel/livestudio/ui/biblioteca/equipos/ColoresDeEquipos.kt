/*
 * Fixed, fully opaque ARGB colors kept in one object, so every surface that reads them gets
 * identical values.
 */
package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.ui.graphics.Color

/**
 * Colores propios de las superficies de equipos.
 */
object ColoresDeEquipos {
    val disco = Color(0xFFE9ECF1)
    val glifo = Color(0xFF363A40)
    val glifoDelVacio = Color(0xFF3A4150)
    val atenuado = Color(0xFF8A93A1)
    val aroElegida = Color(0xFFFFFFFF)
    val borrar = Color(0xFFFF7A70)
}
