package dev.lanrorel.livestudio.ui.preparacion

/** Lo que el buscador necesita para dibujarse, listo para mostrar. */
data class HojaDeEquipos(
    val lado: LadoDelPartido,
    val equipos: List<OpcionDeEquipo>,
    val elegidoId: String?,
    /** Se ofrece crear un equipo nuevo. */
    val puedeCrearEquipo: Boolean,
    /** Se ofrece crear una liga nueva. */
    val puedeCrearLiga: Boolean,
)
