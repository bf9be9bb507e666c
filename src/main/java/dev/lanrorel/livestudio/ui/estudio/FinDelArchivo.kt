package dev.lanrorel.livestudio.ui.estudio

/**
 * Qué hacer cuando el archivo se acaba.
 */
enum class FinDelArchivo {
    /**
     * Declaration order sets ordinal and compareTo, so reordering changes both.
     */
    NADA,
    AVISAR_QUE_NO_HAY_IMAGEN,
    DAR_LA_VUELTA,
    TERMINAR_EL_TRAMO,
}
