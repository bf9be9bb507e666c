/*
 * Maps the selected layer element to the ordered panel sections shown for it. Carrusel gets five
 * sections and Marcador three, both starting with PREVIA and ending with OPACIDAD.
 */
package dev.lanrorel.livestudio.core

/**
 * Define qué secciones aplican según el tipo de elemento seleccionado.
 */
object AjustesDelPanel {

    fun de(elemento: ElementoDeLaCapa?): List<SeccionDelPanel> = when (elemento) {
        // No selection shows no sections.
        null -> emptyList()
        is Carrusel -> listOf(
            SeccionDelPanel.PREVIA,
            SeccionDelPanel.IMAGENES,
            SeccionDelPanel.ANIMACION,
            SeccionDelPanel.ENCUADRE,
            SeccionDelPanel.OPACIDAD,
        )
        is Marcador -> listOf(
            SeccionDelPanel.PREVIA,
            SeccionDelPanel.CELDAS,
            SeccionDelPanel.OPACIDAD,
        )
    }
}
