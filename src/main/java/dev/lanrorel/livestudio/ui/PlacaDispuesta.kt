package dev.lanrorel.livestudio.ui

/** Una placa entera ya dispuesta: su tamaño total y cada renglón en su sitio. */
data class PlacaDispuesta(
    val ancho: Int,
    val alto: Int,
    val renglones: List<RenglonDePlaca>,
    /** Los escudos de la placa. Vacío por defecto. */
    val escudos: List<EscudoDePlaca> = emptyList(),
)
