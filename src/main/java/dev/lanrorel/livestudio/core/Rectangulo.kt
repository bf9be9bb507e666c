/*
 * A rectangle stored as its top-left corner plus its size.
 */
package dev.lanrorel.livestudio.core

data class Rectangulo(val izquierda: Float, val arriba: Float, val ancho: Float, val alto: Float) {
  /**
   * Recomputed on each read; izquierda 5 with ancho 10 gives 15.
   */
  val derecha: Float get() = izquierda + ancho
  val abajo: Float get() = arriba + alto
}
