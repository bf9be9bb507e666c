package dev.lanrorel.livestudio.ui.preparacion

/**
 * Cómo se pinta el cuerpo del asistente: el marco de siempre o una de las ventanas que lo tapan.
 */
sealed interface VistaDelAsistente {
    /** Las etapas de siempre. */
    data object Marco : VistaDelAsistente

    /** La ventana "Liga nueva", que tapa el marco. */
    data object LigaNueva : VistaDelAsistente

    /** La ventana "Equipo nuevo", la hermana de [LigaNueva]: también tapa el marco. */
    data object EquipoNuevo : VistaDelAsistente
}
