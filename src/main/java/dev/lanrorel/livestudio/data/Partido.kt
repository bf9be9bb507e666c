package dev.lanrorel.livestudio.data

import dev.lanrorel.livestudio.core.Deporte

/** Un partido es un enfrentamiento entre equipos. */
data class Partido(
    val equipoLocalId: String,
    val equipoVisitanteId: String,
    val deporte: Deporte = Deporte.porDefecto,
    /** La liga a la que pertenece el partido, si la tiene. */
    val ligaId: String? = null,
    /** Cuándo empieza, si se sabe. */
    val horaDeInicioMs: Long? = null,
    val estado: EstadoDelPartido = EstadoDelPartido.PREPARADO,
)
