package dev.lanrorel.livestudio.streaming

/**
 * Un tramo del clip: un archivo y el intervalo que se conserva de él, en milisegundos.
 */
data class Tramo(
    val ruta: String,
    /** Inicio del intervalo conservado, en milisegundos. */
    val desdeMs: Long,
    /** Fin del intervalo conservado, en milisegundos. */
    val hastaMs: Long,
) {
    /**
     * A reversed interval counts as zero length, never negative.
     */
    val largoMs: Long get() = (hastaMs - desdeMs).coerceAtLeast(0)
}
