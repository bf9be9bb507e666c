package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.Fragmento
import kotlin.ranges.LongRange

/**
 * Acota el fragmento pedido al buffer y, si lo hay, al rango disponible
 * dentro de él.
 */
internal fun acortarALoDisponible(
    pedido: Fragmento,
    disponible: LongRange?,
    largoDelBufferMs: Long,
): Fragmento {
    // A zero or negative buffer length gives the empty fragment 0..0.
    if (largoDelBufferMs <= 0) return Fragmento(0, 0)

    // Reversed bounds are ordered before clamping: 9000..-500 in a 5000 ms buffer becomes 0..5000.
    val inicioPedido =
        minOf(
            pedido.inicioMs,
            pedido.finMs,
        ).coerceIn(0L, largoDelBufferMs)
    val finPedido =
        maxOf(
            pedido.inicioMs,
            pedido.finMs,
        ).coerceIn(0L, largoDelBufferMs)
    if (disponible == null) {
        return Fragmento(inicioPedido, finPedido)
    }

    val desde = disponible.first.coerceIn(0L, largoDelBufferMs)
    // Raising last to desde keeps hasta >= desde when the range is inverted.
    val hasta = disponible.last.coerceIn(desde, largoDelBufferMs)
    val inicio = inicioPedido.coerceAtLeast(desde).coerceAtMost(hasta)
    val fin = finPedido.coerceAtMost(hasta).coerceAtLeast(inicio)
    return Fragmento(inicio, fin)
}

/** El mismo acotado, llamado sobre el fragmento pedido. */
@JvmName("acortarElPedidoALoDisponible")
internal fun Fragmento.acortarALoDisponible(disponible: LongRange?, largoDelBufferMs: Long): Fragmento =
    acortarALoDisponible(this, disponible, largoDelBufferMs)
