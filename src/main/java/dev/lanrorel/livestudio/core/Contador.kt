package dev.lanrorel.livestudio.core

/**
 * Un contador que lleva un deporte.
 *
 * @param clave identifica al contador.
 * @param etiqueta lo que se muestra del contador.
 * @param maximo tope declarado por el deporte.
 */
data class Contador(
    val clave: String,
    val etiqueta: String,
    val maximo: Int,
)
