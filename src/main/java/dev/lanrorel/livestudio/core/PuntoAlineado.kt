/*
 * Three points along an axis: INICIO, CENTRO and FIN.
 */
package dev.lanrorel.livestudio.core

enum class PuntoAlineado {
  INICIO,
  CENTRO,
  FIN,
}
