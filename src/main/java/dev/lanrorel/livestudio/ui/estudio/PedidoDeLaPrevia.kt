/*
 * Holds one preview request, built by PosicionDeLaPrevia.de in file milliseconds, where a null
 * ruta means no segment matched and playback is paused.
 */
package dev.lanrorel.livestudio.ui.estudio

data class PedidoDeLaPrevia(
    val ruta: String?,
    val posicionMs: Long,
    val finMs: Long,
    val pausar: Boolean,
    val anchoDeLaCajaPx: Int,
    val altoDeLaCajaPx: Int,
    val terminaElFragmento: Boolean = false,
    val arrastrando: Boolean = false,
    val tramo: TramoDeLaPrevia? = null,
    val vuelta: Int = 0,
    val salto: Int = 0,
)
