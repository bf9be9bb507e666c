package dev.lanrorel.livestudio.core

/**
 * Un elemento de la capa: algo que se coloca y se mueve sobre el lienzo. La familia es cerrada
 * —[Marcador] y [Carrusel]—, por eso es `sealed interface`: los `when` sobre la capa son
 * exhaustivos.
 *
 * Lo que comparten está acá y nada más; un campo que solo un caso necesita vive en ese caso.
 */
sealed interface ElementoDeLaCapa {

    /** Identidad estable del elemento dentro de la capa. */
    val id: String

    /** Dónde vive en el cuadro y su tamaño, en fracción del cuadro ([LugarEnElCuadro]). */
    val lugar: LugarEnElCuadro

    /** 0.0 transparente … 1.0 opaco. */
    val opacidad: Float

    /** Si el elemento se muestra. */
    val visible: Boolean
}
