package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.MatchState

/**
 * El marcador de un partido como resultado de aplicar, en orden, todo lo que pasó sobre un
 * marcador base.
 *
 * Deshacer no resta sobre el marcador actual: quita el último evento del registro y vuelve a
 * aplicar el resto. Por eso se deshace de a uno y desde el final.
 */
class RegistroDeEventos(
    /** El marcador del que se parte antes de aplicar los eventos. */
    private val base: MatchState,
    val eventos: List<EventoDelPartido> = emptyList(),
) {
    val puedeDeshacer: Boolean get() = eventos.isNotEmpty()

    val cuantos: Int get() = eventos.size

    /**
     * Anota [evento] sobre lo que ya se llevaba.
     *
     * Un evento que no cambia nada no se guarda.
     */
    fun registrar(evento: EventoDelPartido): RegistroDeEventos {
        val antes = reconstruir()
        // A no-op event is found by comparing the replayed state before and after it, so every
        // registration replays the whole log.
        if (aplicar(antes, evento) == antes) return this
        return RegistroDeEventos(base, eventos + evento)
    }

    /** Quita el último evento; con el registro vacío no hay nada que hacer. */
    fun deshacer(): RegistroDeEventos =
        if (eventos.isEmpty()) this else RegistroDeEventos(base, eventos.dropLast(1))

    /**
     * An empty log yields exactly the base.
     */
    fun reconstruir(): MatchState = eventos.fold(base) { estado, evento -> aplicar(estado, evento) }

    /**
     * A clock adjustment splits total seconds, so 125 becomes 2 minutes and 5 seconds. A period
     * event without a destination advances to the next period.
     */
    private fun aplicar(estado: MatchState, evento: EventoDelPartido): MatchState = when (evento) {
        is EventoDelPartido.Gol -> estado.sumar(evento.lado, evento.cuanto)
        is EventoDelPartido.Reloj ->
            if (evento.corriendo) estado.arrancarReloj(evento.horaMs) else estado.pausarReloj(evento.horaMs)
        is EventoDelPartido.Periodo ->
            evento.destino?.let { estado.irAlPeriodo(it, evento.horaMs) }
                ?: estado.siguientePeriodo(evento.horaMs)
        is EventoDelPartido.AjusteDeReloj ->
            estado.ajustarReloj(evento.segundosTotales / 60, evento.segundosTotales % 60, evento.horaMs)
    }
}
