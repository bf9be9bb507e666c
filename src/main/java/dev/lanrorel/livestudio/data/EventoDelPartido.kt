package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Lado

/**
 * Sealed, so a when over events can be exhaustive; adding a subtype requires handling it in each
 * such when.
 */
sealed interface EventoDelPartido {
    val horaMs: Long

    // cuanto: los puntos sumados (o restados) al lado indicado.
    data class Gol(override val horaMs: Long, val lado: Lado, val cuanto: Int) : EventoDelPartido

    // corriendo=true arranca el reloj, false lo pausa.
    data class Reloj(override val horaMs: Long, val corriendo: Boolean) : EventoDelPartido

    // destino: el periodo al que se pasa; null si no se indica.
    data class Periodo(override val horaMs: Long, val destino: Int? = null) : EventoDelPartido

    // Fija el reloj en segundosTotales.
    data class AjusteDeReloj(override val horaMs: Long, val segundosTotales: Int) : EventoDelPartido
}
