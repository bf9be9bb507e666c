/*
 * Turns a pending account connection into one string of five fields joined with "|", and reads it
 * back. The verifier, state and detail text go through FieldCodec escaping before joining, and
 * decode splits with the same codec. A null attempt encodes as "", and decode returns null for
 * unreadable input.
 */
package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.FieldCodec
import dev.lanrorel.livestudio.core.Plataforma

/** Codifica el intento pendiente en un único String para persistirlo. Nula -> "". */
object PendienteDeCuentaCodec {

    private const val FIELD_COUNT = 5
    private const val SIN_FALLO = "0"
    private const val FALLO = "1"

    fun encode(pendiente: PendienteDeCuenta?): String {
        if (pendiente == null) return ""
        return listOf(
            pendiente.plataforma.name,
            FieldCodec.escape(pendiente.verifier),
            FieldCodec.escape(pendiente.state),
            if (pendiente.fallo) FALLO else SIN_FALLO,
            FieldCodec.escape(pendiente.detalle),
        ).joinToString("|")
    }

    /** Restaura el intento, o null si no hay uno o no se entiende. */
    fun decode(texto: String): PendienteDeCuenta? {
        if (texto.isEmpty()) return null
        val partes = FieldCodec.split(texto)
        // The five fields match the order encode writes; any other count counts as unreadable.
        if (partes.size != FIELD_COUNT) return null
        val plataforma = Plataforma.entries.find { it.name == partes[0] } ?: return null
        val verifier = FieldCodec.unescape(partes[1])
        val state = FieldCodec.unescape(partes[2])
        // An attempt with no verifier or state cannot finish the exchange, so it is dropped.
        if (verifier.isEmpty() || state.isEmpty()) return null
        // Any flag text other than "1" decodes as no failure.
        return PendienteDeCuenta(plataforma, verifier, state, partes[3] == FALLO, FieldCodec.unescape(partes[4]))
    }
}
