/*
 * Pairs an Escena with an activa flag, off by default, and optional titulo, detalle and fondo
 * texts.
 */
package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Escena

data class EscenaDeLiga(
    val escena: Escena,
    val activa: Boolean = false,
    val titulo: String? = null,
    val detalle: String? = null,
    val fondo: String? = null,
)
