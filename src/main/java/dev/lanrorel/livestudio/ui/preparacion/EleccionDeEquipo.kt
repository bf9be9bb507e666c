package dev.lanrorel.livestudio.ui.preparacion

/** Resultado de elegir un equipo para un lado del partido. */
sealed interface EleccionDeEquipo {

    /**
     * Se aplicó el armado. [intercambiados] indica si los lados quedaron en espejo respecto
     * de lo pedido.
     */
    data class Aplicada(
        val armado: ArmadoDelPartido,
        val intercambiados: Boolean,
    ) : EleccionDeEquipo

    /** El equipo ya lo tiene otro lado: [ladoQueLoTiene]. */
    data class Rechazada(val ladoQueLoTiene: LadoDelPartido) : EleccionDeEquipo
}
