/*
 * The four zones ZonasDeLaBanda.de can report for a position; it checks CABEZA first.
 */
package dev.lanrorel.livestudio.ui.estudio

enum class ZonaDeLaBanda { BANDA, INICIO, FIN, CABEZA }
