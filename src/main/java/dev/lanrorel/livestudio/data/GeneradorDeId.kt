package dev.lanrorel.livestudio.data

import java.util.UUID

/**
 * As a fun interface, any lambda can act as a generator, including one returning fixed ids.
 */
fun interface GeneradorDeId {
    fun nuevo(): String

    companion object {
        // Identificadores a partir de UUID aleatorios.
        val aleatorio: GeneradorDeId = GeneradorDeId { UUID.randomUUID().toString() }
    }
}
