package dev.lanrorel.livestudio.core

/**
 * Ajustes de una capa [Marcador]: el [estilo] y las [celdas] visibles.
 */
data class AjustesDelMarcador(
    val estilo: EstiloMarcador = EstiloMarcador.BARRA,
    val celdas: CeldasDelMarcador = CeldasDelMarcador.TODAS,
)
