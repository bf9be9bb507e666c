package dev.lanrorel.livestudio.ui.biblioteca

/**
 * Cada uno de los pasos del árbol de *Editar*.
 */
sealed interface PasoDeEdicion {

    /** Una liga, por su id; nulo si no hay ninguna elegida. */
    data class Liga(val ligaId: String?) : PasoDeEdicion

    /** Un equipo de una liga; tanto la liga como el equipo pueden faltar. */
    data class Equipo(val ligaId: String?, val equipoId: String?) : PasoDeEdicion

    /** Las escenas de una liga. */
    data class Escenas(val ligaId: String) : PasoDeEdicion
}
