package dev.lanrorel.livestudio.estudio

/**
 * El destino del back según lo que vive arriba del estudio cuando llega.
 */
enum class DestinoDelBack {
    /**
     * Ordinal and natural ordering follow the order written here.
     */
    CERRAR_LA_HOJA,
    AL_FONDO,
    SALIR,
}
