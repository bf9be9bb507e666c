@file:JvmName("EstadoEstudioKt")

package dev.lanrorel.livestudio.estudio

/**
 * El largo por defecto del buffer de la repetición, en milisegundos.
 */
const val LARGO_DEL_BUFFER_MS_POR_DEFECTO: Long = 90_000
