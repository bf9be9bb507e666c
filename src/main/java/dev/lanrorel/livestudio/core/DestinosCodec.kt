/*
 * Converts saved destinations and their active indices to text and back, one line per destination
 * with `|`-separated fields whose text values go through FieldCodec. On decode, a line's field
 * count picks its kind: 7 for manual endpoints, 6 (or an older 5) for published entries with a
 * link, and 3 for recording, platform or older manual entries. Lines that match no kind are
 * skipped.
 */
package dev.lanrorel.livestudio.core

private const val ITEM_SEP = '\n'
private const val FIELD_SEP = '|'
private const val FIELD_COUNT = 3
private const val PUBLICADO_FIELD_COUNT = 6
private const val PUBLICADO_FIELD_COUNT_VIEJO = 5
private const val MANO_FIELD_COUNT = 7
private const val GRABAR = "GRABAR"
private const val A_MANO = "A_MANO"
private const val A_MANO_VIEJO = "PRUEBA"
private const val PUBLICADO = "PUBLICADO"
private const val ACTIVE = "1"

/** Serialización versionada de los destinos guardados (uno por línea, campos `|`, clave escapada). */
object DestinosCodec {

    /**
     * The first field is "1" when the index is in activos and empty otherwise. Indices beyond the
     * list never show up.
     */
    fun encode(destinos: List<Destino>, activos: Set<Int>): String = destinos.mapIndexed { i, d ->
        val active = if (i in activos) ACTIVE else ""
        // A manual entry with a null aMano still writes 7 fields (RTMP, empty URL, default
        // latency). Decoding that line gives a manual destination whose aMano is null.
        if (d.tipo == TipoDestino.A_MANO) {
            val ep = d.aMano
            listOf(
                active,
                A_MANO,
                ep?.protocol?.name ?: StreamProtocol.RTMP.name,
                FieldCodec.escape(ep?.url.orEmpty()),
                (ep?.srtLatencyMs ?: StreamEndpoint.DEFAULT_LATENCY_MS).toString(),
                FieldCodec.escape(ep?.srtStreamId.orEmpty()),
                FieldCodec.escape(ep?.srtPassphrase.orEmpty()),
            ).joinToString(FIELD_SEP.toString())
        } else {
            // A blank link takes the 3-field form, so idDeLaEmision is not written.
            val enlace = d.enlace?.takeIf { it.isNotBlank() }
            if (enlace != null) {
                // A null plataforma is written as an empty name, and decode skips such a line.
                listOf(
                    active,
                    PUBLICADO,
                    d.plataforma?.name ?: "",
                    FieldCodec.escape(d.clave),
                    FieldCodec.escape(enlace),
                    FieldCodec.escape(d.idDeLaEmision ?: ""),
                ).joinToString(FIELD_SEP.toString())
            } else {
                listOf(active, palabraDe(d), FieldCodec.escape(d.clave)).joinToString(FIELD_SEP.toString())
            }
        }
    }.joinToString(ITEM_SEP.toString())

    fun decode(text: String): DestinosGuardados {
        // Empty text gives no destinations and no active indices.
        if (text.isEmpty()) return DestinosGuardados(emptyList(), emptySet())
        val destinos = mutableListOf<Destino>()
        val activos = mutableSetOf<Int>()
        for (linea in text.split(ITEM_SEP)) {
            if (linea.isEmpty()) continue
            val partes = FieldCodec.split(linea)
            // Any other count is dropped; for example, a 4-field line is ignored.
            if (partes.size != FIELD_COUNT && partes.size != PUBLICADO_FIELD_COUNT && partes.size != PUBLICADO_FIELD_COUNT_VIEJO && partes.size != MANO_FIELD_COUNT) continue
            if (partes.size == MANO_FIELD_COUNT) {
                // A 7-field line whose second field is not A_MANO is discarded.
                if (partes[1] == A_MANO) {
                    // The index is taken before appending, so it refers to the position in the
                    // decoded list. Skipped lines shift it, not the line number.
                    if (partes[0] == ACTIVE) activos += destinos.size
                    destinos += Destino(plataforma = null, clave = "", tipo = TipoDestino.A_MANO, aMano = endpointAMano(partes))
                }
                continue
            }
            // The 5-field form has no emission id, so getOrNull(5) yields null.
            if (partes.size == PUBLICADO_FIELD_COUNT || partes.size == PUBLICADO_FIELD_COUNT_VIEJO) {
                if (partes[1] == PUBLICADO) {
                    val plataforma = Plataforma.entries.firstOrNull { it.name == partes[2] } ?: continue
                    if (partes[0] == ACTIVE) activos += destinos.size
                    destinos += Destino(
                        plataforma = plataforma,
                        clave = FieldCodec.unescape(partes[3]),
                        enlace = FieldCodec.unescape(partes[4]).takeIf { it.isNotBlank() },
                        idDeLaEmision = partes.getOrNull(5)?.let { FieldCodec.unescape(it) }?.takeIf { it.isNotBlank() },
                    )
                }
                continue
            }
            // In the 3-field form, the second field is GRABAR, the legacy manual word (rebuilt
            // from its URL alone), or a platform name.
            val tipo = when (partes[1]) {
                GRABAR -> TipoDestino.GRABAR
                A_MANO_VIEJO -> TipoDestino.A_MANO
                else -> null
            }
            if (tipo == TipoDestino.A_MANO) {
                if (partes[0] == ACTIVE) activos += destinos.size
                destinos += Destino(
                    plataforma = null,
                    clave = "",
                    tipo = TipoDestino.A_MANO,
                    aMano = StreamEndpoint.fromUrl(FieldCodec.unescape(partes[2])),
                )
                continue
            }
            val plataforma = if (tipo != null) {
                null
            } else {
                // Unknown platform names drop the whole line.
                Plataforma.entries.firstOrNull { it.name == partes[1] } ?: continue
            }
            if (partes[0] == ACTIVE) activos += destinos.size
            // With no recognised type word the destination is EMITIR.
            destinos += Destino(plataforma, FieldCodec.unescape(partes[2]), tipo ?: TipoDestino.EMITIR)
        }
        if (destinos.isEmpty()) return DestinosGuardados(emptyList(), emptySet())
        return DestinosGuardados(destinos, activos)
    }

    /**
     * Unrecognised types without a platform give an empty word.
     */
    private fun palabraDe(destino: Destino): String =
        if (destino.tipo == TipoDestino.GRABAR) GRABAR else destino.plataforma?.name.orEmpty()

    /**
     * Returns null when the trimmed URL is empty or the protocol name is unknown. A non-numeric
     * latency falls back to the default, and an empty stream id or passphrase becomes null.
     */
    private fun endpointAMano(partes: List<String>): StreamEndpoint? {
        val url = FieldCodec.unescape(partes[3]).trim()
        if (url.isEmpty()) return null
        val protocol = StreamProtocol.entries.firstOrNull { it.name == partes[2] } ?: return null
        return StreamEndpoint(
            protocol = protocol,
            url = url,
            srtLatencyMs = partes[4].toIntOrNull() ?: StreamEndpoint.DEFAULT_LATENCY_MS,
            srtStreamId = FieldCodec.unescape(partes[5]).ifEmpty { null },
            srtPassphrase = FieldCodec.unescape(partes[6]).ifEmpty { null },
        )
    }
}
