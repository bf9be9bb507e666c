package dev.lanrorel.livestudio.ui.estudio

/**
 * Un tramo de la vista previa: el archivo y sus límites en milisegundos.
 */
data class TramoDeLaPrevia(
    val ruta: String,
    val desdeMs: Long,
    val hastaMs: Long,
    val enElArchivoMs: Long,
)
