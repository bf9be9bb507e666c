package dev.lanrorel.livestudio.ui.preparacion

/**
 * El paso de cabecera: quién juega y, si hay ligas, la liga.
 */
data class ModeloDePartido(
    val hayLigas: Boolean,
    val nombreDeLiga: String?,
    val local: OpcionDeEquipo?,
    val visitante: OpcionDeEquipo?,
    val aviso: AvisoDelArmado? = null,
) {
    /**
     * Continuing needs two distinct teams by id, and a league name only when leagues exist.
     */
    val puedeContinuar: Boolean
        get() = local != null && visitante != null &&
            local.id != visitante.id && (!hayLigas || nombreDeLiga != null)
}
