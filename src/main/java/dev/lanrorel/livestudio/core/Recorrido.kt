package dev.lanrorel.livestudio.core

/**
 * El recorrido sobre un eje: desde dónde arranca y cuánto espacio libre tiene para moverse.
 */
data class Recorrido(
  val origen: Float,
  val libre: Float,
) {
  /** De parte-por-uno a la coordenada absoluta. */
  fun punto(fraccion: Float): Float = origen + fraccion.coerceIn(0f, 1f) * libre

  /** De la coordenada absoluta a parte-por-uno. Sin espacio libre, devuelve 0. */
  fun fraccion(punto: Float): Float =
    if (libre <= 0f) 0f else ((punto - origen) / libre).coerceIn(0f, 1f)
}
