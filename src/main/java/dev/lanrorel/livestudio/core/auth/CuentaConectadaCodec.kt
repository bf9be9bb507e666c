package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.FieldCodec
import dev.lanrorel.livestudio.core.Plataforma

/**
 * Codificador de la [CuentaConectada] a un solo string.
 *
 * Layout, campos separados por '|':
 *  - `PLATAFORMA|nombre|accessToken`
 *  - `PLATAFORMA|nombre|accessToken|paginas`
 *  - `PLATAFORMA|nombre|accessToken|paginas|foto`
 *
 * Las `paginas` se serializan en una lista anidada: páginas por ';' y dentro de
 * cada una ('id', 'nombre', 'foto') por ':'. Cada campo va escapado con
 * [FieldCodec]; los campos de cada página llevan además su propio escape. Las
 * partes que faltan caen a su valor neutro (sin páginas, foto ausente).
 */
object CuentaConectadaCodec {
    // Campos que escribe el encode.
    private const val FIELD_COUNT = 5

    // Cantidad de campos que el decode acepta: el layout completo y los dos más
    // cortos (sin `foto`, y sin `paginas` ni `foto`). Cualquier otra se descarta.
    private val TAMANOS_CONOCIDOS = setOf(FIELD_COUNT, FIELD_COUNT - 1, FIELD_COUNT - 2)

    // Separadores de la lista anidada (ver doc de la clase).
    private const val SEPARADOR_DE_PAGINAS = ';'
    private const val SEPARADOR_DE_CAMPOS_DE_PAGINA = ':'

    fun encode(cuenta: CuentaConectada?): String {
        // A null account is written as "", which decode turns back into null.
        if (cuenta == null) return ""
        return listOf(
            cuenta.plataforma.name,
            FieldCodec.escape(cuenta.nombre),
            FieldCodec.escape(cuenta.accessToken),
            // Las `paginas` se convierten primero con su propia codificación
            // (paginasATexto, con los separadores ';' y ':') y recién ahí el
            // resultado se escapa para el '|' exterior.
            FieldCodec.escape(paginasATexto(cuenta.paginas)),
            // `foto` al final; vacía cuando no hay.
            FieldCodec.escape(cuenta.foto ?: ""),
        ).joinToString("|")
    }

    fun decode(texto: String): CuentaConectada? {
        if (texto.isEmpty()) return null
        val partes = FieldCodec.split(texto)
        // 3 (sin páginas ni foto), 4 (con páginas, sin foto), 5 (completo).
        // Cualquier otro se descarta.
        if (partes.size !in TAMANOS_CONOCIDOS) return null
        // The platform must match an enum name exactly; an unknown name rejects the whole record.
        val plataforma = Plataforma.entries.firstOrNull { it.name == partes[0] } ?: return null
        val accessToken = FieldCodec.unescape(partes[2])
        // A record with an empty token is rejected rather than returned as a connected account.
        if (accessToken.isEmpty()) return null
        return CuentaConectada(
            plataforma = plataforma,
            nombre = FieldCodec.unescape(partes[1]),
            accessToken = accessToken,
            // `paginas` es opcional: getOrNull para que un registro sin él no
            // haga fallar el decode.
            paginas = partes.getOrNull(3)?.let { paginasDeTexto(FieldCodec.unescape(it)) } ?: emptyList(),
            // `foto` es opcional; vacía se trata como ausente.
            foto = partes.getOrNull(4)?.let { FieldCodec.unescape(it) }?.takeIf { it.isNotEmpty() },
        )
    }

    // --- lista anidada de páginas ('id:nombre:foto' por ';') -----------------

    private fun paginasATexto(paginas: List<ParPaginaFacebook>): String =
        paginas.joinToString(separator = SEPARADOR_DE_PAGINAS.toString()) { pagina ->
            // Cada campo de la página se escapa con escaparPagina; la foto
            // ausente se escribe vacía para que los separadores no cambien.
            val id = escaparPagina(pagina.id)
            val nombre = escaparPagina(pagina.nombre)
            // Example: id "a:b", name "X", no photo gives "a\:b:X:". The photo field is still
            // written, so the entry always has three fields.
            val foto = escaparPagina(pagina.foto ?: "")
            "$id$SEPARADOR_DE_CAMPOS_DE_PAGINA$nombre$SEPARADOR_DE_CAMPOS_DE_PAGINA$foto"
        }

    private fun paginasDeTexto(texto: String): List<ParPaginaFacebook> {
        // An empty text has no pages.
        if (texto.isEmpty()) return emptyList()
        return dividir(texto, SEPARADOR_DE_PAGINAS).mapNotNull { entrada ->
            val campos = dividir(entrada, SEPARADOR_DE_CAMPOS_DE_PAGINA)
            // An entry that is empty or starts with ':' has an empty id and is dropped.
            val id = desescaparPagina(campos.first())
            // Sin id la página no sirve: se descarta.
            if (id.isEmpty()) null else {
                // Los campos que faltan quedan vacíos; la foto vacía queda ausente.
                val nombre = desescaparPagina(if (1 < campos.size) campos[1] else "")
                // An empty photo and a missing one both decode to null, so "" does not round-trip.
                val foto = desescaparPagina(if (2 < campos.size) campos[2] else "").takeIf { it.isNotEmpty() }
                ParPaginaFacebook(id, nombre, foto)
            }
        }
    }

    /**
     * Parte [texto] por [separador] respetando el escape con '\': un '\x' (o un
     * '\' al final) queda literal dentro del trozo, y un [separador] escapado no
     * corta.
     */
    private fun dividir(texto: String, separador: Char): List<String> {
        val trozos = ArrayList<String>()
        val actual = StringBuilder()
        // Recuerda un '\' pendiente: el carácter siguiente se guarda junto con
        // él, sin cortar, para que desescaparPagina lo resuelva después.
        var escapado = false
        for (c in texto) {
            when {
                // The '\' is kept with the character it escapes, so "\:" survives the ';' split
                // whole and the ':' split still treats it as text.
                escapado -> {
                    actual.append('\\').append(c)
                    escapado = false
                }
                c == '\\' -> escapado = true
                c == separador -> {
                    trozos += actual.toString()
                    actual.setLength(0)
                }
                else -> actual.append(c)
            }
        }
        // Un '\' al final queda literal.
        if (escapado) actual.append('\\')
        // This always adds the last piece, so the result is never empty: "" gives [""] and a
        // trailing separator gives a final "". That is why `campos.first()` cannot fail.
        trozos += actual.toString()
        return trozos
    }

    /** Escape propio de los campos de una página (los separadores ':' y ';' y el '\'). */
    private fun escaparPagina(valor: String): String = buildString {
        // '\' is escaped too; otherwise a value ending in '\' would escape the following separator
        // and merge two fields.
        for (c in valor) when (c) {
            ':' -> append("\\:")
            ';' -> append("\\;")
            '\\' -> append("\\\\")
            else -> append(c)
        }
    }

    /** Inverso de [escaparPagina]. */
    private fun desescaparPagina(valor: String): String = buildString {
        // A lone '\' at the end is kept as is, matching how dividir handles a trailing '\'.
        var i = 0
        while (i < valor.length) {
            val c = valor[i]
            // Un '\' seguido de otro carácter se reemplaza por ese carácter.
            if (c == '\\' && i + 1 < valor.length) {
                append(valor[i + 1])
                i += 2
            } else {
                append(c)
                i++
            }
        }
    }
}
