package dev.lanrorel.livestudio.core

/**
 * Used by SnapDeElementos; same three values as PuntoAlineado.
 */
internal enum class PuntoDelEje { INICIO, CENTRO, FIN }
