package dev.lanrorel.livestudio.ui.biblioteca.ligas

import dev.lanrorel.livestudio.core.Deporte

/** Deporte seleccionable en la pantalla de ligas. */
data class OpcionDeDeporte(
    val deporte: Deporte,
    val nombre: String,
)
