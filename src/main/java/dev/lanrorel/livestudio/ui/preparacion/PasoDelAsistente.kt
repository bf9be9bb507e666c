/*
 * The wizard's three steps; tituloDeEncabezado gives DESTINOS no header title.
 */
package dev.lanrorel.livestudio.ui.preparacion

enum class PasoDelAsistente { DEPORTE, PARTIDO, DESTINOS }
