/*
 * Turns a MatchState into one line of nine fields joined by "|" and back again. Decode splits with
 * FieldCodec.split and returns null if it cannot read the line, never a partial state. It also
 * repairs the values it reads: negative scores and times become zero, an unknown sport falls back
 * to the default, and the period is clamped to that sport's periods.
 */
package dev.lanrorel.livestudio.core

/** Serialización del [MatchState] a una línea de texto. */
object MatchStateCodec {
    /**
     * This must match the number of values that encode joins, because decode rejects any other
     * count.
     */
    private const val CAMPOS = 9

    fun encode(partido: MatchState): String = listOf(
        partido.deporte.name,
        FieldCodec.escape(partido.equipo1),
        FieldCodec.escape(partido.equipo2),
        partido.marcador1.toString(),
        partido.marcador2.toString(),
        partido.periodo.toString(),
        if (partido.relojCorriendo) "1" else "0",
        partido.relojJugadoMs.toString(),
        partido.relojArrancadoEnMs?.toString().orEmpty(),
    ).joinToString("|")

    fun decode(texto: String): MatchState? {
        if (texto.isEmpty()) return null
        val campos = FieldCodec.split(texto)
        if (campos.size != CAMPOS) return null
        // Un campo numérico ilegible descarta el estado entero.
        val marcador1 = campos[3].toIntOrNull() ?: return null
        val marcador2 = campos[4].toIntOrNull() ?: return null
        val periodo = campos[5].toIntOrNull() ?: return null
        val jugadoMs = campos[7].toLongOrNull() ?: return null
        // An empty last field means the clock was stopped; text that is not a number here is
        // caught by the next check.
        val arrancadoMs = campos[8].ifEmpty { null }?.toLongOrNull()
        if (campos[8].isNotEmpty() && arrancadoMs == null) return null

        val porDefecto = MatchState()
        // Un deporte desconocido vuelve al deporte por defecto.
        val deporte = Deporte.entries.find { it.name == campos[0] } ?: Deporte.porDefecto
        // The clock counts as running only if a start instant was read, so a "1" with an empty
        // last field decodes as stopped.
        return MatchState(
            deporte = deporte,
            equipo1 = FieldCodec.unescape(campos[1]).ifEmpty { porDefecto.equipo1 },
            equipo2 = FieldCodec.unescape(campos[2]).ifEmpty { porDefecto.equipo2 },
            marcador1 = marcador1.coerceAtLeast(0),
            marcador2 = marcador2.coerceAtLeast(0),
            // El período se acota con los períodos del deporte del partido.
            periodo = periodo.coerceIn(0, deporte.periodos.lastIndex),
            relojCorriendo = campos[6] == "1" && arrancadoMs != null,
            relojJugadoMs = jugadoMs.coerceAtLeast(0L),
            relojArrancadoEnMs = arrancadoMs,
        )
    }
}
