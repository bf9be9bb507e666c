package dev.lanrorel.livestudio.core

import java.text.Normalizer

/**
 * Cómo se llama el archivo que queda grabado en el celular.
 *
 * Con mirar el nombre se sabe de qué partido es y de qué día, sin abrir el
 * video: `local-vs-visitante-2026-05-03.mp4`.
 */
object Grabacion {

    /** Va entre los nombres de los dos equipos. */
    private const val SEPARADOR = "vs"

    /**
     * NFD splits an accented letter into its base letter plus a combining mark, so removing the
     * marks turns "á" into "a" and "ñ" into "n".
     */
    private val ACENTOS = Regex("\\p{Mn}+")
    /**
     * This runs after lowercase, so only lowercase ASCII letters and digits survive. Each run of
     * anything else becomes one hyphen.
     */
    private val NO_ALFANUMERICO = Regex("[^a-z0-9]+")

    /**
     * Nombre del archivo de una grabación, con su extensión.
     *
     * `fecha` llega ya lista (`2026-05-03`); acá nada más se acomoda.
     *
     * Si falta alguno de los nombres del partido, no inventamos equipos: caemos
     * al nombre genérico con la fecha, para que `.mp4` nunca quede pelado.
     */
    fun nombreArchivo(local: String, visitante: String, fecha: String): String {
        val loc = limpiar(local)
        val vis = limpiar(visitante)
        // If either team is left empty after cleaning, for example a name made only of symbols,
        // both names are dropped.
        val partido = if (loc.isEmpty() || vis.isEmpty())
            NOMBRE_PARTIDO
        else
            "$loc-$SEPARADOR-$vis"
        // Dropping an empty fecha avoids a trailing hyphen, so the name stays "partido.mp4".
        val partes = listOf(partido, limpiar(fecha)).filter { it.isNotEmpty() }
        return partes.joinToString("-") + "." + EXTENSION
    }

    /**
     * Lleva un texto a un pedacito de nombre de archivo: sin tildes, en
     * minúsculas, y lo que no es letra o número queda como un guion, sin
     * guiones en las puntas.
     */
    private fun limpiar(texto: String): String =
        Normalizer.normalize(texto, Normalizer.Form.NFD)
            .replace(ACENTOS, "")
            .lowercase()
            .replace(NO_ALFANUMERICO, "-")
            .trim('-')

    /** Extensión del archivo grabado. */
    const val EXTENSION = "mp4"

    /** Lo que va si faltan los nombres del partido. */
    const val NOMBRE_PARTIDO = "partido"
}
