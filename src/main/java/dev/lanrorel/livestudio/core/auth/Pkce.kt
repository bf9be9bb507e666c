package dev.lanrorel.livestudio.core.auth

import java.security.MessageDigest
import java.util.Base64

/**
 * PKCE (RFC 7636): el verificador viaja sólo al canjear el código.
 * El azar lo pone el llamador.
 */
object Pkce {

    /** Longitud por defecto del verificador. */
    const val LONGITUD_POR_DEFECTO = 64
    /** Mínimo que exige la RFC. */
    const val LONGITUD_MINIMA = 43
    /** Máximo que permite la RFC. */
    const val LONGITUD_MAXIMA = 128

    /** Método de desafío: SHA-256. */
    const val METODO_DESAFIO = "S256"

    /**
     * Verificador: texto base64url sin relleno, recortado a [longitud] (43..128,
     * lo que la RFC permite). El alfabeto base64url es exactamente los caracteres
     * sin reservar de la RFC (unreserved), así que cualquier recorte vale.
     */
    fun verifier(aleatorio: (Int) -> ByteArray, longitud: Int = LONGITUD_POR_DEFECTO): String {
        // Out-of-range lengths are clamped, not rejected: 200 becomes 128.
        val largo = longitud.coerceIn(LONGITUD_MINIMA, LONGITUD_MAXIMA)
        // Rounds up so the encoding never comes out shorter than largo. For 64, (192+3)/4 = 48
        // bytes give exactly 64 characters. For 43, 33 bytes give 44, trimmed to 43.
        val bytesNecesarios = (largo * 3 + 3) / 4 // base64 de 4 caracteres por cada 3 bytes
        val base = Base64.getUrlEncoder().withoutPadding().encodeToString(aleatorio(bytesNecesarios))
        return base.take(largo)
    }

    /** challenge = BASE64URL-ENCODE(SHA256(ASCII(verifier))) sin relleno. */
    fun challenge(verifier: String): String {
        // The verifier is base64url, so its UTF-8 bytes equal its ASCII bytes.
        val digest = MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray(Charsets.UTF_8))
        return Base64.getUrlEncoder().withoutPadding().encodeToString(digest)
    }
}
