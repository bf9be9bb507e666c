package dev.lanrorel.livestudio.ui.preparacion

/** La hoja de elegir liga: las ligas a mostrar y la que esté marcada. */
data class HojaDeLigas(
    val ligas: List<OpcionDeLiga>,
    val ligaElegidaId: String?,
)
