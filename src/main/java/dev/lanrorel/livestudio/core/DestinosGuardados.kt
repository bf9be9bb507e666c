/*
 * Holds decoded destinations plus the indices marked active.
 */
package dev.lanrorel.livestudio.core

data class DestinosGuardados(val destinos: List<Destino>, val activos: Set<Int>)
