/*
 * Holds a named span in milliseconds, with its length computed on each read.
 */
package dev.lanrorel.livestudio.estudio

data class Segmento(
    val nombre: String,
    val desdeMs: Long,
    val hastaMs: Long
) {
    /**
     * Example: desdeMs 1000 and hastaMs 4500 give 3500; it goes negative if hastaMs comes first.
     */
    val largoMs: Long get() = hastaMs - desdeMs
}
