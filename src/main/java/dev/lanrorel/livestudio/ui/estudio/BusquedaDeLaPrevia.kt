package dev.lanrorel.livestudio.ui.estudio

/**
 * AgendaDeLaPrevia.busqueda picks CUADRO_CLAVE while dragging, EXACTA otherwise.
 */
enum class BusquedaDeLaPrevia {
    /** Busca el cuadro de la posición pedida. */
    EXACTA,

    /** Busca el cuadro clave; es la que se usa al arrastrar. */
    CUADRO_CLAVE
}
