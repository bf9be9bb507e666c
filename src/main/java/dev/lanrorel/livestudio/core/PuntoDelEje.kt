package dev.lanrorel.livestudio.core

/**
 * Only visible in this file; same three values as PuntoAlineado.
 */
private enum class PuntoDelEje { INICIO, CENTRO, FIN }
