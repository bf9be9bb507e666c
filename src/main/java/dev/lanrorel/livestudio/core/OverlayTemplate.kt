package dev.lanrorel.livestudio.core

/**
 * Renderiza las plantillas de overlay `{nombre_variable}`. Una variable
 * ausente se deja tal cual y se reporta en `missing`.
 */
object OverlayTemplate {

    data class Rendered(
        val text: String,
        val missing: Set<String>,
    )

    fun render(template: String, variables: Map<String, String>): Rendered {
        val missing = mutableSetOf<String>()
        val text = VARIABLE.replace(template) { match ->
            val name = match.groupValues[1]
            // An unknown name keeps its literal "{name}" text.
            variables[name] ?: run {
                missing.add(name)
                match.value
            }
        }
        return Rendered(text, missing)
    }

    /**
     * Only letters, digits and underscore; "{}" or "{a b}" never match and stay untouched.
     */
    private val VARIABLE = Regex("""[{]([A-Za-z0-9_]+)[}]""")
}
