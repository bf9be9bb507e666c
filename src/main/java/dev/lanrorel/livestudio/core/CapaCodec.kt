package dev.lanrorel.livestudio.core

/**
 * Convierte la capa en texto y vuelve a leerla.
 *
 * Cada elemento ocupa una línea, con sus campos separados por `|`. La primera palabra de la línea
 * dice qué es: si no es un tipo conocido, ese renglón se salta en vez de romperse la lectura.
 */
object CapaCodec {

    /**
     * Values are written without escaping, so decoding assumes no id or image name contains this
     * character.
     */
    private const val SEPARADOR_DE_CAMPOS = "|"
    private const val SEPARADOR_DE_IMAGENES = ","

    private const val TIPO_MARCADOR = "marcador"
    private const val TIPO_CARRUSEL = "carrusel"

    /**
     * These are minimum field counts: a line with more fields still parses, and the extra fields
     * are ignored.
     */
    private const val CAMPOS_DEL_MARCADOR = 8
    private const val CAMPOS_DEL_CARRUSEL = 13

    /** Convierte la capa en texto, listo para guardarse. Cada elemento se acota antes de escribirse. */
    fun encode(elementos: List<ElementoDeLaCapa>): String =
        elementos.joinToString("\n") { elemento ->
            when (elemento) {
                is Marcador -> codificarMarcador(elemento.acotado())
                is Carrusel -> codificarCarrusel(elemento.acotado())
            }
        }

    /**
     * Lee texto y lo vuelve a convertir en capa. Lo que no se pueda leer se ignora sin avisar nada.
     */
    fun decode(texto: String): List<ElementoDeLaCapa> {
        if (texto.isBlank()) return emptyList()
        // Blank lines are dropped before parsing, so an empty line between elements does no harm.
        return texto.lineSequence()
            .filter { it.isNotBlank() }
            .mapNotNull(::decodificarLinea)
            .toList()
    }

    // --- Por tipo ---

    private fun codificarMarcador(marcador: Marcador): String =
        listOf(
            TIPO_MARCADOR,
            marcador.id,
            marcador.lugar.x.toString(),
            marcador.lugar.y.toString(),
            marcador.lugar.ancho.toString(),
            marcador.lugar.alto.toString(),
            marcador.opacidad.toString(),
            marcador.visible.toString(),
        ).joinToString(SEPARADOR_DE_CAMPOS)

    /**
     * This writes 13 fields. The trailing empty string brings the count up to CAMPOS_DEL_CARRUSEL,
     * which decode requires.
     */
    private fun codificarCarrusel(carrusel: Carrusel): String =
        listOf(
            TIPO_CARRUSEL,
            carrusel.id,
            carrusel.imagenes.joinToString(SEPARADOR_DE_IMAGENES),
            carrusel.intervaloMs.toString(),
            carrusel.sentido.name,
            carrusel.encuadre.name,
            carrusel.lugar.x.toString(),
            carrusel.lugar.y.toString(),
            carrusel.lugar.ancho.toString(),
            carrusel.lugar.alto.toString(),
            carrusel.opacidad.toString(),
            carrusel.visible.toString(),
            "", // El último campo va vacío.
        ).joinToString(SEPARADOR_DE_CAMPOS)

    private fun decodificarLinea(linea: String): ElementoDeLaCapa? {
        // split keeps empty fields, so "a||b" gives three fields and every later field stays at
        // its position.
        val campos = linea.split(SEPARADOR_DE_CAMPOS)
        return when (campos.firstOrNull()) {
            TIPO_MARCADOR -> decodificarMarcador(campos)
            TIPO_CARRUSEL -> decodificarCarrusel(campos)
            else -> null // Tipo desconocido: se salta.
        }
    }

    /**
     * Any unreadable number rejects the whole line. A blank id falls back to "marcador", and an
     * unreadable visibility becomes false.
     */
    private fun decodificarMarcador(campos: List<String>): Marcador? {
        if (campos.size < CAMPOS_DEL_MARCADOR) return null
        return Marcador(
            id = campos[1].ifBlank { "marcador" },
            lugar = LugarEnElCuadro(
                x = campos[2].toFloatOrNull() ?: return null,
                y = campos[3].toFloatOrNull() ?: return null,
                ancho = campos[4].toFloatOrNull() ?: return null,
                alto = campos[5].toFloatOrNull() ?: return null,
            ).acotado(),
            opacidad = campos[6].toFloatOrNull() ?: return null,
            visible = campos[7].toBooleanStrictOrNull() ?: false,
        ).acotado()
    }

    /**
     * Unlike a marker, this drops the line on a blank id, an unreadable interval or an unknown
     * enum name. Enum names must match exactly, case included. An empty image field gives an empty
     * list, because blank names are filtered out.
     */
    private fun decodificarCarrusel(campos: List<String>): Carrusel? {
        // Index 12 is never read. The check only requires the trailing field to be present.
        if (campos.size < CAMPOS_DEL_CARRUSEL) return null
        return Carrusel(
            id = campos[1].ifBlank { return null },
            imagenes = campos[2].split(SEPARADOR_DE_IMAGENES).filter { it.isNotBlank() },
            intervaloMs = campos[3].toLongOrNull() ?: return null,
            sentido = SentidoDelSlide.entries.firstOrNull { it.name == campos[4] } ?: return null,
            encuadre = Encuadre.entries.firstOrNull { it.name == campos[5] } ?: return null,
            lugar = LugarEnElCuadro(
                x = campos[6].toFloatOrNull() ?: return null,
                y = campos[7].toFloatOrNull() ?: return null,
                ancho = campos[8].toFloatOrNull() ?: return null,
                alto = campos[9].toFloatOrNull() ?: return null,
            ).acotado(),
            opacidad = campos[10].toFloatOrNull() ?: return null,
            visible = campos[11].toBooleanStrictOrNull() ?: false,
        ).acotado()
    }
}
