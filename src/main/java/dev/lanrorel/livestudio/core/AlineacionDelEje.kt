package dev.lanrorel.livestudio.core

/**
 * Una coincidencia en un eje: la coordenada y qué punto de la capa la produjo. [aGuia] la
 * convierte en una [GuiaDelSnap].
 */
data class AlineacionDelEje(
    val eje: EjeDeLaGuia,
    val valor: Float,
    val punto: PuntoAlineado,
) {
    /** La guía de esta coincidencia: de centro si el punto es el centro, de borde si no. */
    fun aGuia(): GuiaDelSnap = GuiaDelSnap(
        eje = eje,
        valor = valor,
        tipo = if (punto == PuntoAlineado.CENTRO) TipoDeGuia.CENTRO else TipoDeGuia.BORDE,
    )
}
