package dev.lanrorel.livestudio.core

import kotlin.math.abs

/**
 * Hueco entre el objeto que se arrastra y un vecino, sobre un [eje].
 *
 * [desde] y [hasta] son los bordes de ese hueco, en coordenadas normalizadas
 * del cuadro (ver [MedidasDelArrastre]).
 */
data class MedidaDelArrastre(val eje: EjeDeLaGuia, val desde: Float, val hasta: Float) {
    /** Tamaño del hueco; 0 = los bordes coinciden. */
    val distancia: Float get() = abs(hasta - desde)

    /** [distancia] como porcentaje entero del cuadro, listo para pintar. */
    val porcentaje: Int get() = kotlin.math.round(distancia * 100f).toInt()
}
