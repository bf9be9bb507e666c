package dev.lanrorel.livestudio.core

/**
 * Vista de dominio de una etiqueta del overlay, sin tipos de Android.
 */
data class OverlayItem(
    val id: String,
    val tag: String,
    val template: String = "",
    val animationName: String? = null,
    // nombre de la imagen de la etiqueta, o null si no lleva.
    val imageName: String? = null,
    val anchor: OverlayAnchor? = null,
    val visible: Boolean = true,
)
