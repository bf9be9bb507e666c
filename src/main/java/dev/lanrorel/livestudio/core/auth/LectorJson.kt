/*
 * Parses JSON text into nested Kotlin values: objects become insertion-ordered LinkedHashMaps,
 * arrays ArrayLists, numbers Doubles, plus strings, booleans and null. The public objeto entry
 * point builds a Lector that walks the text with one shared cursor. valor picks a reader from the
 * first non-space character, and objects and arrays recurse back into valor. Malformed input
 * throws the private ErrorDeJson, which objeto catches and returns as null, as it also does for
 * trailing text or a root that is not an object.
 */
package dev.lanrorel.livestudio.core.auth

/**
 * Lector JSON mínimo y sin dependencias. No pretende ser un parser completo:
 * solo abre respuestas acotadas hacia mapas y listas.
 */
object LectorJson {

    /** Lee el texto y devuelve la raíz si es un objeto; null si no lo es o el JSON está mal formado. */
    @Suppress("UNCHECKED_CAST")
    fun objeto(texto: String): Map<String, Any?>? {
        val lector = Lector(texto)
        return try {
            val raiz = lector.valor()
            // After the root value only whitespace may remain; any other leftover, such as "{} x",
            // makes the whole result null.
            lector.saltarEspacios()
            if (lector.quedaTexto()) null else raiz as? Map<String, Any?>
        } catch (_: ErrorDeJson) {
            null
        }
    }

    /**
     * Internal signal for malformed input, always caught inside objeto.
     */
    private class ErrorDeJson : RuntimeException()

    /** Descenso recursivo sobre el texto; construye escalares, mapas y listas. */
    private class Lector(private val texto: String) {
        /**
         * Cursor shared by every reading method; each leaves it just past what it consumed.
         */
        private var i = 0

        fun quedaTexto() = i < texto.length

        fun saltarEspacios() {
            while (i < texto.length && texto[i].isWhitespace()) i++
        }

        fun valor(): Any? {
            saltarEspacios()
            if (!quedaTexto()) throw ErrorDeJson()
            // A character that starts no other kind falls through to numero, which rejects it when
            // no number parses.
            return when (texto[i]) {
                '{' -> objetoInterno()
                '[' -> arreglo()
                '"' -> cadena()
                't', 'f' -> booleano()
                'n' -> nulo()
                else -> numero()
            }
        }

        private fun objetoInterno(): Map<String, Any?> {
            consumir('{')
            val mapa = LinkedHashMap<String, Any?>()
            saltarEspacios()
            // "{}" is handled before the loop because the loop demands a key first.
            if (mirar('}')) { i++; return mapa }
            while (true) {
                saltarEspacios()
                // Keys must be quoted strings; a repeated key overwrites the earlier value but
                // keeps its first position in the map.
                val clave = cadena()
                saltarEspacios()
                consumir(':')
                mapa[clave] = valor()
                saltarEspacios()
                when {
                    // After a comma the loop expects a key, so a trailing comma before "}" fails
                    // in cadena.
                    mirar(',') -> i++
                    mirar('}') -> { i++; return mapa }
                    else -> throw ErrorDeJson()
                }
            }
        }

        private fun arreglo(): List<Any?> {
            consumir('[')
            val lista = ArrayList<Any?>()
            saltarEspacios()
            if (mirar(']')) { i++; return lista }
            while (true) {
                lista.add(valor())
                saltarEspacios()
                when {
                    mirar(',') -> i++
                    mirar(']') -> { i++; return lista }
                    else -> throw ErrorDeJson()
                }
            }
        }

        private fun cadena(): String {
            consumir('"')
            val out = StringBuilder()
            while (quedaTexto()) {
                val c = texto[i]
                when {
                    c == '"' -> { i++; return out.toString() }
                    // escape moves the cursor past the whole escape sequence itself.
                    c == '\\' -> out.append(escape())
                    else -> { out.append(c); i++ }
                }
            }
            throw ErrorDeJson()
        }

        private fun escape(): Char {
            i++ // la barra invertida
            if (!quedaTexto()) throw ErrorDeJson()
            val c = texto[i]; i++
            return when (c) {
                '"', '\\', '/' -> c
                'b' -> '\b'
                'f' -> '\u000C'
                'n' -> '\n'
                'r' -> '\r'
                't' -> '\t'
                'u' -> {
                    if (i + 4 > texto.length) throw ErrorDeJson()
                    val hex = texto.substring(i, i + 4); i += 4
                    (hex.toIntOrNull(16) ?: throw ErrorDeJson()).toChar()
                }
                else -> throw ErrorDeJson()
            }
        }

        private fun booleano(): Boolean = when {
            texto.startsWith("true", i) -> { i += 4; true }
            texto.startsWith("false", i) -> { i += 5; false }
            else -> throw ErrorDeJson()
        }

        private fun nulo(): Any? {
            if (!texto.startsWith("null", i)) throw ErrorDeJson()
            i += 4
            return null
        }

        private fun numero(): Double {
            val inicio = i
            if (mirar('-')) i++
            while (i < texto.length && (texto[i].isDigit() || texto[i] in ".eE+-")) i++
            return texto.substring(inicio, i).toDoubleOrNull() ?: throw ErrorDeJson()
        }

        private fun consumir(esperado: Char) {
            if (!mirar(esperado)) throw ErrorDeJson()
            i++
        }

        private fun mirar(c: Char): Boolean = i < texto.length && texto[i] == c
    }
}
