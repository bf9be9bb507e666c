package dev.lanrorel.livestudio.core.auth

/**
 * Privacidad de una publicación en Facebook.
 *
 * El código de cada entrada es el valor que acepta la API de Facebook. [PUBLICA] es el
 * valor que devuelve [porCodigo] si el código no coincide con ninguna entrada.
 */
enum class VisibilidadDeFacebook(val codigoApi: String) {
    PUBLICA("EVERYONE"),
    AMIGOS("ALL_FRIENDS"),
    SOLO_YO("SELF");

    companion object {
        /**
         * Matching is exact and case-sensitive, so "everyone" or any unknown code yields PUBLICA.
         */
        fun porCodigo(codigo: String): VisibilidadDeFacebook =
            entries.firstOrNull { it.codigoApi == codigo } ?: PUBLICA
    }
}
