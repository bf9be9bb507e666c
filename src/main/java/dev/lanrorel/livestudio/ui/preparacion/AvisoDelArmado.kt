package dev.lanrorel.livestudio.ui.preparacion

/**
 * Los avisos del armado del partido, como datos para que la interfaz los muestre.
 */
sealed interface AvisoDelArmado {
    /** Un equipo quedó del otro lado del partido. */
    data class EquipoDelOtroLado(val equipo: String, val lado: LadoDelPartido) : AvisoDelArmado

    /** Local y visitante están intercambiados. */
    data class Intercambiados(val local: String, val visitante: String) : AvisoDelArmado
}
