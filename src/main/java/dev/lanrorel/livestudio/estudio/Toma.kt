/*
 * Pairs a Segmento with its own millisecond bounds, which need not lie inside that segment's
 * range.
 */
package dev.lanrorel.livestudio.estudio

data class Toma(val segmento: Segmento, val desdeMs: Long, val hastaMs: Long)
