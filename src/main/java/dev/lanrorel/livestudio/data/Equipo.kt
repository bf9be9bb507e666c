package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Deporte

data class Equipo(
    val id: String,
    val nombre: String,
    val nombreCorto: String,
    val colorPrincipal: Int = SIN_COLOR,
    val colorSecundario: Int = SIN_COLOR,
    val logo: String? = null,
    val deporte: Deporte = Deporte.porDefecto,
    // Posición del equipo en PaletaDeEquipos cuando no tiene color propio.
    val colorIndex: Int = 0,
) {
    companion object {
        /**
         * colorAsignado treats both -1 and 0 as no colour, so neither can serve as a team's own
         * colour.
         */
        const val SIN_COLOR = -1
    }

    // Sin color propio (SIN_COLOR o 0) se toma el de la paleta según colorIndex.
    val colorAsignado: Int
        get() = if (colorPrincipal != SIN_COLOR && colorPrincipal != 0) colorPrincipal
        else PaletaDeEquipos.colorPara(colorIndex)
}
