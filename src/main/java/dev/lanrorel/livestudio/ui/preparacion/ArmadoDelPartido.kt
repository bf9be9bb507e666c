package dev.lanrorel.livestudio.ui.preparacion

/**
 * Los dos equipos del próximo partido mientras se arma la preparación.
 */
data class ArmadoDelPartido(
    val localId: String? = null,
    val visitanteId: String? = null,
)
