package dev.lanrorel.livestudio.ui.biblioteca.equipos

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.data.PaletaDeEquipos
import dev.lanrorel.livestudio.ui.theme.ColorElegible

/** Las muestras elegibles para colorear un equipo: cada paso de [PaletaDeEquipos.colorPara]
 *  ofrecido como muestra con su nombre legible. */
internal object PaletaDeEquiposDeLaBiblioteca {

    /**
     * Position i names colorPara(i), so reordering relabels colors. These seven entries set how
     * many swatches are offered, whatever colorPara supports.
     */
    private val nombres = listOf(
        R.string.color_verde, R.string.color_azul, R.string.color_ambar,
        R.string.color_rojo, R.string.color_turquesa, R.string.color_naranja,
        R.string.color_violeta,
    )

    /** Cada muestra con su nombre legible: índice i de [PaletaDeEquipos.colorPara] ↔ opciones[i]. */
    val opciones: List<ColorElegible> =
        nombres.mapIndexed { indice, nombre -> ColorElegible(PaletaDeEquipos.colorPara(indice), nombre) }
}
