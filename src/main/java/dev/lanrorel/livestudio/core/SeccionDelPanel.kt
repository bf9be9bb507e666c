package dev.lanrorel.livestudio.core

/**
 * Cada sección del panel de edición.
 */
enum class SeccionDelPanel { PREVIA, IMAGENES, ANIMACION, ENCUADRE, OPACIDAD, CELDAS }
