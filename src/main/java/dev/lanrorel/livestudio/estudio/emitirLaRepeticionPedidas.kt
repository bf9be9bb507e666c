/*
 * Hands the requested takes to the publisher and returns its Boolean result.
 */
package dev.lanrorel.livestudio.estudio

internal suspend fun Estudio.emitirLaRepeticionPedidas(pedidas: List<Toma>): Boolean =
    publisher.emitirLaRepeticion(pedidas)
