package dev.lanrorel.livestudio.core

/**
 * Por qué NO se aplicó un texto tecleado al destino.
 *
 * No contiene datos: la razón se acota por construcción a estas tres.
 */
enum class TargetEditError {
    /** El campo quedó vacío: no hay dirección que aplicar. */
    EMPTY,

    /** La URL no corresponde al MISMO protocolo del destino. */
    WRONG_PROTOCOL,

    /** Mismo protocolo, pero la dirección no es publicable. */
    MALFORMED,
}
