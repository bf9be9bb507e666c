package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.ui.graphics.Color

/**
 * Colores propios del catálogo de ligas, agrupados aquí para tenerlos a la vista en un
 * solo lugar.
 *
 *  - [disco]: el disco claro detrás de la insignia.
 *  - [glifoDeInsignia]: el glifo dentro de la insignia.
 *  - [glifo]: el glifo normal.
 *  - [atenuado]: el tono atenuado.
 *  - [glifoDelVacio]: el glifo del estado vacío de ligas; un gris frío.
 */
object ColoresDeLigas {
    /**
     * Each colour is packed ARGB with alpha 0xFF, so every one renders fully opaque.
     */
    val disco = Color(0xFFE9ECF1)

    val glifoDeInsignia = Color(0xFFC9D0DB)

    val glifo = Color(0xFF363A40)

    val atenuado = Color(0xFF8A93A1)

    val glifoDelVacio = Color(0xFF3A4150)
}
