@file:JvmName("ArmadoDelPartidoKt")

package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.data.Liga
import dev.lanrorel.livestudio.data.Partido

/**
 * Elige un equipo para [lado] en el armado. Si el equipo ya estaba en el otro lado y este lado
 * tenía uno, los dos lados se intercambian; si este lado estaba vacío, la elección se rechaza
 * señalando el otro lado.
 */
internal fun elegirEquipoEnElArmado(
    lado: LadoDelPartido,
    equipoId: String,
    armado: ArmadoDelPartido,
): EleccionDeEquipo {
    val (enEsteLado, enElOtro) = when (lado) {
        LadoDelPartido.LOCAL -> armado.localId to armado.visitanteId
        LadoDelPartido.VISITANTE -> armado.visitanteId to armado.localId
    }
    // A team not already on the other side is simply placed here. This covers re-picking the team
    // this side already holds, which is not a swap.
    if (enElOtro != equipoId) {
        return EleccionDeEquipo.Aplicada(armado.con(lado, equipoId), intercambiados = false)
    }
    // Example of a swap: local A and visitante B; picking B for local gives local B and visitante
    // A.
    return if (enEsteLado == null) {
        // Este lado está vacío: no hay equipo para pasar al otro lado.
        EleccionDeEquipo.Rechazada(lado.opuesto())
    } else {
        EleccionDeEquipo.Aplicada(
            armado.con(lado, equipoId).con(lado.opuesto(), enEsteLado),
            intercambiados = true,
        )
    }
}

internal fun LadoDelPartido.opuesto(): LadoDelPartido = when (this) {
    LadoDelPartido.LOCAL -> LadoDelPartido.VISITANTE
    LadoDelPartido.VISITANTE -> LadoDelPartido.LOCAL
}

private fun ArmadoDelPartido.con(lado: LadoDelPartido, equipoId: String): ArmadoDelPartido =
    when (lado) {
        LadoDelPartido.LOCAL -> copy(localId = equipoId)
        LadoDelPartido.VISITANTE -> copy(visitanteId = equipoId)
    }

/**
 * Qué liga abre y con qué equipos ya elegidos la preparación, a partir del partido guardado y
 * las ligas existentes. Abre la liga del partido guardado si existe, o si no la primera; los
 * equipos guardados solo se conservan si son de esa liga.
 */
internal fun precargaDelPartido(
    guardado: Partido?,
    ligas: List<Liga>,
): PrecargaDelPartido {
    val ligaId = guardado?.ligaId
    val liga = if (ligaId != null) {
        // If the saved league is gone, the first league opens instead. With no leagues at all,
        // liga is null and no saved team survives.
        ligas.firstOrNull { it.id == ligaId } ?: ligas.firstOrNull()
    } else {
        ligas.firstOrNull()
    }
    val equiposPosibles = liga?.equipos.orEmpty().map { it.id }.toSet()
    // Local is filtered first, so when the saved teams are equal, the visitante is the one
    // dropped.
    val local = guardado?.equipoLocalId?.takeIf { it in equiposPosibles }
    // El visitante no puede repetir al local.
    val visitante = guardado?.equipoVisitanteId
        ?.takeIf { it in equiposPosibles && it != local }
    return PrecargaDelPartido(liga?.id, ArmadoDelPartido(localId = local, visitanteId = visitante))
}
