package dev.lanrorel.livestudio.estudio

/**
 * La clave de un cuadro ya sacado: se rehace sólo cuando alguna de estas
 * dimensiones cambia.
 */
internal data class ClaveDelCuadro(
    val ancho: Int,
    val alto: Int,
    val densidad: Float,
)
