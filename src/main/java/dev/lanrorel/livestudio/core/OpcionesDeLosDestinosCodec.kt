package dev.lanrorel.livestudio.core

import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import java.util.Base64

/**
 * Serialización del destino de Facebook elegido como **String opaco**:
 * `perfil`, o `pagina:<idCod>:<nombreCod>` con id y nombre en Base64 estándar
 * (su alfabeto no incluye el separador `:`).
 */
object OpcionesDeLosDestinosCodec {
    private const val PERFIL = "perfil"
    private const val PAGINA = "pagina"
    private const val SEPARADOR = ':'

    fun encodeDestino(destino: DestinoDeFacebook): String = when (destino) {
        DestinoDeFacebook.Perfil -> PERFIL
        is DestinoDeFacebook.Pagina -> listOf(PAGINA, enBase64(destino.id), enBase64(destino.nombre))
            .joinToString(SEPARADOR.toString())
    }

    /** `null` si el texto no es un formato válido o el id queda vacío — nunca explota. */
    fun decodeDestino(texto: String): DestinoDeFacebook? {
        if (texto == PERFIL) return DestinoDeFacebook.Perfil
        // An empty name encodes to "", so "pagina:<id>:" still splits into three parts and decodes
        // back to an empty name.
        val partes = texto.split(SEPARADOR)
        if (partes.size != 3 || partes[0] != PAGINA) return null
        // Malformed Base64 throws inside runCatching and turns into null here.
        val id = deBase64(partes[1]) ?: return null
        val nombre = deBase64(partes[2]) ?: return null
        // A Pagina encoded with an empty id does not round-trip. It decodes to null.
        return if (id.isEmpty()) null else DestinoDeFacebook.Pagina(id = id, nombre = nombre)
    }

    /**
     * UTF-8 keeps non-ASCII page names intact across encode and decode.
     */
    private fun enBase64(valor: String): String =
        Base64.getEncoder().encodeToString(valor.toByteArray(Charsets.UTF_8))

    private fun deBase64(valor: String): String? =
        runCatching { String(Base64.getDecoder().decode(valor), Charsets.UTF_8) }.getOrNull()
}
