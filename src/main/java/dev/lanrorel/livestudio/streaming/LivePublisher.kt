package dev.lanrorel.livestudio.streaming

import dev.lanrorel.livestudio.estudio.Toma
import dev.lanrorel.livestudio.ui.estudio.TramoDeLaPrevia

/**
 * Pasa las tomas al reloj de la previa, que arranca en [pisoMs].
 */
fun tomasEnElRelojDeLaHoja(
    tomas: List<Toma>,
    pisoMs: Long,
): List<TramoDeLaPrevia> =
    tomas.map { toma ->
        TramoDeLaPrevia(
            toma.segmento.nombre,
            toma.desdeMs - pisoMs,
            toma.hastaMs - pisoMs,
            toma.desdeMs - toma.segmento.desdeMs,
        )
        // se descartan los tramos sin largo
    }.filter { it.hastaMs > it.desdeMs }
