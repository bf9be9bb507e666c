package dev.lanrorel.livestudio.ui

/**
 * Lo que el operador está mostrando al aire: el tipo de escena, los dos equipos, la liga y el
 * resultado.
 */
data class EscenaAlAire(
    val tipo: EscenaEmitida = EscenaEmitida.ESPERA,
    val local: EquipoDeLaEscena = EquipoDeLaEscena(),
    val visitante: EquipoDeLaEscena = EquipoDeLaEscena(),
    /** La liga al aire; puede faltar. */
    val liga: String? = null,
    val resultado: String = "",
) {
    /** Hay al menos un equipo con nombre. */
    val hayEquipos: Boolean get() = local.nombre.isNotBlank() || visitante.nombre.isNotBlank()

    /** Todo en blanco: la escena de fábrica. */
    val esDeFabrica: Boolean
        get() = !hayEquipos && liga.isNullOrBlank() && resultado.isBlank()
}
