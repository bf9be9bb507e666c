package dev.lanrorel.livestudio.estudio

/**
 * Qué está pasando al aire.
 */
enum class EstadoDelAire { EN_VIVO, CONECTANDO, RECONECTANDO, GRABANDO }
