package dev.lanrorel.livestudio.ui.biblioteca

import dev.lanrorel.livestudio.core.Deporte
import dev.lanrorel.livestudio.core.EstiloMarcador

/** Datos de una liga: su nombre, su color base, el estilo del marcador y el deporte. */
data class DatosDeLigaNueva(
    val nombre: String = "",
    val colorBase: Int? = null,
    val estilo: EstiloMarcador = EstiloMarcador.BARRA,
    // Sin elegir, el deporte por defecto.
    val deporte: Deporte = Deporte.porDefecto,
)
