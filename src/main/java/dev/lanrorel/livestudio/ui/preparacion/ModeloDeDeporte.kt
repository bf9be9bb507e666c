package dev.lanrorel.livestudio.ui.preparacion

/**
 * El catálogo con el que el asistente elige el deporte.
 */
data class ModeloDeDeporte(
    /** Las opciones de deporte. */
    val deportes: List<OpcionDeDeporte>,
)
