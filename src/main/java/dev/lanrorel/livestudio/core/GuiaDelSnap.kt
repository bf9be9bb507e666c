package dev.lanrorel.livestudio.core

/**
 * Una línea de guía que se va a mostrar mientras el dedo mueve un cuadro:
 * en qué eje, en qué lugar y de qué tipo es.
 */
data class GuiaDelSnap(
    val eje: EjeDeLaGuia,
    val valor: Float,
    val tipo: TipoDeGuia,
)
