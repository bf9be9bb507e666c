package dev.lanrorel.livestudio.ui

/** Los dos lados del marcador al aire. */
data class EquiposDelMarcador(
    /** El lado local. */
    val local: EquipoAlAire? = null,
    /** El lado visitante. */
    val visitante: EquipoAlAire? = null,
)
