package dev.lanrorel.livestudio.ui.estudio

/** Los dibujos de los botones de transporte. */
internal enum class DibujoDeTransporte {
    PRINCIPIO,
    REBOBINAR,
    REPRODUCIR,
    PAUSA,
    AVANZAR,
}
