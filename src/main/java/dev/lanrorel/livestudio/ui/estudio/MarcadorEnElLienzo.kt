package dev.lanrorel.livestudio.ui.estudio

import dev.lanrorel.livestudio.core.AjustesDelMarcador
import dev.lanrorel.livestudio.ui.DatosMarcador
import dev.lanrorel.livestudio.ui.EquiposDelMarcador

/**
 * Marcador del lienzo: sus datos, sus equipos y sus ajustes.
 */
data class MarcadorEnElLienzo(
    val datos: DatosMarcador = DatosMarcador(),
    val equipos: EquiposDelMarcador = EquiposDelMarcador(),
    val ajustes: AjustesDelMarcador = AjustesDelMarcador(),
)
