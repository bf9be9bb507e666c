package dev.lanrorel.livestudio.core

/**
 * La dirección de emisión: URL completa del directo.
 *
 * Conserva exactamente la URL que da el usuario. Host, puerto y protocolo
 * son *vistas derivadas* de ella mediante [parseAuthority] y [protocolOf].
 */
data class StreamEndpoint(
    val protocol: StreamProtocol,
    val url: String,
    val srtLatencyMs: Int = DEFAULT_LATENCY_MS,
    val srtStreamId: String? = null,
    val srtPassphrase: String? = null,
) {
    /** El servidor tal como aparece en la URL. */
    val host: String? get() = parseAuthority(url)?.first

    /** El puerto de la URL, o el predeterminado del protocolo si no hay. */
    val port: Int? get() = parseAuthority(url)?.second
        ?: if (url.trim().startsWith("rtmps://", ignoreCase = true)) 443 else DEFAULT_PORTS[protocol]

    /** El esquema de la URL coincide con el protocolo. */
    val isValid: Boolean get() = protocolOf(url) == protocol

    /**
     * La primera falta por la que la dirección no se puede publicar, o nulo
     * si no hay ninguna.
     *
     * Se pide: sin espacios, un servidor legible, un puerto entre 1 y 65535
     * si se escribe, y (salvo en SRT) un camino después del servidor con al
     * menos dos partes no vacías.
     */
    val problema: ProblemaDeLaDireccion?
        get() {
            // Trimming first means only inner whitespace yields CON_ESPACIOS. Leading or trailing
            // spaces are tolerated.
            val u = url.trim()
            if (u.any { it.isWhitespace() }) return ProblemaDeLaDireccion.CON_ESPACIOS
            if (parseAuthority(u) == null) return ProblemaDeLaDireccion.SIN_SERVIDOR

            // Reaching here means parseAuthority found a "//", so descrito is not empty.
            val descrito = u.substringAfter("//", "")
            val autoridad = descrito.substringBefore('/')
            val asunto = descrito.substringAfter('/', "")

            // A trailing "host:" leaves this empty, and that counts as no port written.
            val puerto = autoridad.substringAfter(':', "")
            // Text that is not a number, or is too large for Int, gives null and fails. Example:
            // ":70000" → PUERTO.
            if (puerto.isNotEmpty() && puerto.toIntOrNull()?.let { it in 1..65535 } != true) {
                return ProblemaDeLaDireccion.PUERTO
            }

            // SRT identifica la emisión por el streamid, no por el camino:
            // su dirección legítima se queda en "srt://servidor:puerto".
            if (protocol != StreamProtocol.SRT &&
                asunto.split('/').count { it.isNotBlank() } < 2
            ) return ProblemaDeLaDireccion.SIN_CAMINO

            return null
        }

    /** La dirección no tiene ningún problema. */
    val esPublicable: Boolean get() = problema == null

    /**
     * Conserva el paquete – protocolo, streamid y llave – y cambia SOLO la
     * dirección. Nulo si la nueva dirección no es del mismo protocolo.
     */
    fun retarget(url: String): StreamEndpoint? =
        if (protocolOf(url) == protocol) copy(url = url.trim()) else null

    /**
     * Aplica lo tecleado como nueva dirección: solo se acepta si no está
     * vacío, es del mismo protocolo y queda publicable.
     */
    fun applyTyped(text: String): TargetEdit {
        // Emptiness is checked before the protocol, so blank input reports EMPTY rather than
        // WRONG_PROTOCOL.
        val t = text.trim()
        if (t.isEmpty()) return TargetEdit.Refused(TargetEditError.EMPTY)
        // The copy keeps latency, streamid and passphrase. Only the URL changes.
        val nuevo = retarget(t) ?: return TargetEdit.Refused(TargetEditError.WRONG_PROTOCOL)
        if (!nuevo.esPublicable) return TargetEdit.Refused(TargetEditError.MALFORMED)
        return TargetEdit.Accepted(nuevo)
    }

    companion object {
        const val DEFAULT_LATENCY_MS = 120

        /** Puertos predeterminados por protocolo, para URLs sin puerto. */
        val DEFAULT_PORTS: Map<StreamProtocol, Int> = mapOf(
            StreamProtocol.RTMP to 1935,
            StreamProtocol.SRT to 9000,
        )

        /** Derivado del esquema: rtmp(s):// → RTMP, srt:// → SRT, si no nulo. */
        fun protocolOf(url: String): StreamProtocol? {
            val u = url.trim()
            return when {
                u.startsWith("rtmp://", ignoreCase = true) -> StreamProtocol.RTMP
                // rtmps:// = RTMP sobre TLS.
                u.startsWith("rtmps://", ignoreCase = true) -> StreamProtocol.RTMP
                u.startsWith("srt://", ignoreCase = true) -> StreamProtocol.SRT
                else -> null
            }
        }

        /** Crea el destino desde la URL, con el protocolo derivado de ella. */
        fun fromUrl(url: String, latencyMs: Int = DEFAULT_LATENCY_MS): StreamEndpoint? {
            // Only the latency is taken. Streamid and passphrase stay null.
            val p = protocolOf(url) ?: return null
            return StreamEndpoint(protocol = p, url = url.trim(), srtLatencyMs = latencyMs)
        }

        /** URL por defecto de cada protocolo: apunta al host del emulador. */
        const val DEFAULT_RTMP_URL = "rtmp://10.0.2.2:19350/live/test"
        /**
         * No path is needed here, since SRT is exempt from the SIN_CAMINO rule.
         */
        const val DEFAULT_SRT_URL = "srt://10.0.2.2:19000"

        /** Host especial del emulador Android para llegar al localhost del PC. */
        const val EMULATOR_HOST = "10.0.2.2"

        /** Endpoint recomendado por protocolo: la constante de su URL. */
        fun defaults(protocol: StreamProtocol): StreamEndpoint = when (protocol) {
            // "live/test" gives the two non-empty path parts that RTMP needs to be publishable.
            StreamProtocol.RTMP -> StreamEndpoint(protocol, DEFAULT_RTMP_URL)
            StreamProtocol.SRT -> StreamEndpoint(protocol, DEFAULT_SRT_URL)
        }

        /**
         * Extrae host y puerto de la autoridad de la URL: "esquema://host:puerto/…".
         * Nulo si no hay "//" o falta el host; puerto nulo si omitido/ilegible.
         */
        fun parseAuthority(url: String): Pair<String, Int?>? {
            val u = url.trim()
            val afterScheme = u.substringAfter("//", "")
            if (afterScheme.isEmpty()) return null
            val authority = afterScheme.substringBefore('/')
            if (authority.isEmpty()) return null
            val host = authority.substringBefore(':')
            if (host.isEmpty()) return null
            // An unreadable port such as "h:abc" gives null, not failure. [port] then falls back
            // to the default.
            val port = authority.substringAfter(':', "").toIntOrNull()
            return host to port
        }
    }
}
