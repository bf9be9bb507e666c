/*
 * Converts marker settings to a pipe-joined text of style name, show-time flag and show-period
 * flag, and parses that text back. Decoding falls back field by field to BARRA and the TODAS
 * defaults when a field is missing or malformed, so encode and decode must keep one field order.
 */
package dev.lanrorel.livestudio.core

/**
 * Serializa [AjustesDelMarcador] a [String] y de vuelta.
 */
object AjustesDelMarcadorCodec {
    private const val SEPARADOR = "|"

    fun encode(ajustes: AjustesDelMarcador): String = listOf(
        ajustes.estilo.name,
        ajustes.celdas.mostrarTiempo.toString(),
        ajustes.celdas.mostrarPeriodo.toString(),
    ).joinToString(SEPARADOR)

    fun decode(texto: String): AjustesDelMarcador {
        // Example: "?|true|yes" decodes to BARRA and mostrarTiempo true. Its last field is not
        // exactly "true" or "false", so mostrarPeriodo comes from TODAS.
        val campos = texto.split(SEPARADOR)
        val porDefecto = CeldasDelMarcador.TODAS
        return AjustesDelMarcador(
            estilo = EstiloMarcador.entries.firstOrNull { it.name == campos.first() }
                ?: EstiloMarcador.BARRA,
            celdas = CeldasDelMarcador(
                mostrarTiempo = campos.getOrNull(1)?.toBooleanStrictOrNull() ?: porDefecto.mostrarTiempo,
                mostrarPeriodo = campos.getOrNull(2)?.toBooleanStrictOrNull() ?: porDefecto.mostrarPeriodo,
            ),
        )
    }
}
