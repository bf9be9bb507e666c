package dev.lanrorel.livestudio.core

/**
 * Un renglón es una lista de campos separados por [SEPARATOR].
 *
 * La barra invertida escapa: `\\` es una barra, `\p` un separador y `\n` un salto de línea.
 * [split] parte solo por los separadores sin escapar y deja los escapes tal cual; [unescape]
 * los deshace.
 */
object FieldCodec {

    const val SEPARATOR = '|'

    private const val NEWLINE = '\n'

    /**
     * Parte un renglón en sus campos, **sin desescapar ni recortar nada**.
     */
    fun split(line: String): List<String> {
        val fields = mutableListOf<String>()
        val current = StringBuilder()
        var escaped = false

        for (char in line) {
            when {
                escaped -> {
                    // La secuencia escapada se deja tal cual; desescaparla le toca a [unescape].
                    current.append('\\').append(char)
                    escaped = false
                }
                // A backslash only sets the flag, so the next character, even a separator, stays
                // in the current field together with its backslash.
                char == '\\' -> escaped = true
                char == SEPARATOR -> {
                    fields += current.toString()
                    current.clear()
                }
                else -> current.append(char)
            }
        }
        // Una barra suelta al final se conserva.
        if (escaped) current.append('\\')
        // The last field is always added, so an empty line gives one empty field, and "a|" gives
        // "a" and an empty field.
        fields += current.toString()
        return fields
    }

    /**
     * Protege un dato para que [split] no lo parta: escapa la barra, el separador y el salto
     * de línea.
     */
    fun escape(value: String): String = buildString {
        for (char in value) {
            when (char) {
                '\\' -> append("\\\\")
                // Example: "a|b" becomes "a\pb", which split keeps as a single field.
                SEPARATOR -> append("\\p")
                NEWLINE -> append("\\n")
                else -> append(char)
            }
        }
    }

    /** Deshace [escape]. Tras una barra, cualquier otra letra queda sola, sin la barra. */
    fun unescape(value: String): String = buildString {
        var index = 0
        while (index < value.length) {
            val char = value[index]
            // A backslash as the last character has nothing after it, so it is kept as a plain
            // backslash.
            if (char == '\\' && index + 1 < value.length) {
                when (val next = value[index + 1]) {
                    'p' -> append(SEPARATOR)
                    'n' -> append(NEWLINE)
                    '\\' -> append('\\')
                    else -> append(next)
                }
                index += 2
            } else {
                append(char)
                index++
            }
        }
    }
}
