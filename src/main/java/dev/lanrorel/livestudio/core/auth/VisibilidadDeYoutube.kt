package dev.lanrorel.livestudio.core.auth

/**
 * Privacidad de una emisión en YouTube.
 *
 * El código de cada entrada es el valor que acepta la API de YouTube. [PRIVADA] es el
 * valor que devuelve [porCodigo] si el código no coincide con ninguna entrada.
 */
enum class VisibilidadDeYoutube(val codigoApi: String) {
    PUBLICA("public"),
    NO_LISTADA("unlisted"),
    PRIVADA("private");

    companion object {
        /**
         * Matching is exact and case-sensitive, so an unknown code such as "Public" yields
         * PRIVADA.
         */
        fun porCodigo(codigo: String): VisibilidadDeYoutube =
            entries.firstOrNull { it.codigoApi == codigo } ?: PRIVADA
    }
}
