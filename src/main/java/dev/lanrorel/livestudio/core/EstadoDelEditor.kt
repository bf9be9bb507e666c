package dev.lanrorel.livestudio.core

/**
 * Los elementos del lienzo, cuál está elegido y el historial para deshacer y
 * rehacer, que guarda listas enteras de elementos.
 */
data class EstadoDelEditor(
    val elementos: List<ElementoDeLaCapa> = emptyList(),
    val seleccionadoId: String? = elementos.firstOrNull()?.id,
    /** El elemento que tiene abierto el panel, o null. */
    val panelDeId: String? = null,
    /** Si las etiquetas del recuadro se muestran por tipo. */
    val tiposALaVista: Boolean = false,
    /** Estados anteriores a los que se puede volver al deshacer. */
    val pasado: List<List<ElementoDeLaCapa>> = emptyList(),
    /** Estados ya deshechos que se pueden volver a poner al rehacer. */
    val futuro: List<List<ElementoDeLaCapa>> = emptyList(),
    /** Si el último estado de [pasado] se anotó al abrir el panel. */
    val anotadoEnElPanel: Boolean = false,
) {
    val puedeDeshacer: Boolean get() = pasado.isNotEmpty()
    val puedeRehacer: Boolean get() = futuro.isNotEmpty()

    val elegido: ElementoDeLaCapa? get() = elementos.firstOrNull { it.id == seleccionadoId }
    val enElPanel: ElementoDeLaCapa? get() = elementos.firstOrNull { it.id == panelDeId }

    override fun toString(): String =
        "EstadoDelEditor(elementos=" + elementos + ", seleccionadoId=" + seleccionadoId + ", panelDeId=" +
            panelDeId + ", tiposALaVista=" + tiposALaVista + ", pasado=" + pasado + ", futuro=" + futuro +
            ", anotadoEnElPanel=" + anotadoEnElPanel + ")"
}
