package dev.lanrorel.livestudio.ui

/** Papel que juega un renglón dentro de la placa. */
enum class PapelDePlaca {
    /**
     * Reordering these constants changes their ordinal values.
     */
    TITULO,
    DETALLE,
    LIGA,
    NOMBRE_LOCAL,
    ESCUDO_LOCAL,
    VS,
    NOMBRE_VISITANTE,
    ESCUDO_VISITANTE,
    RESULTADO,
    NOMBRES_DE_LA_FINAL,
}
