package dev.lanrorel.livestudio.core

/** Por qué una dirección no se puede usar todavía. */
enum class ProblemaDeLaDireccion { CON_ESPACIOS, SIN_SERVIDOR, PUERTO, SIN_CAMINO }
