/*
 * Bundles a text, an optional button label and an AccionDelAviso that defaults to PEDIR_PERMISO.
 */
package dev.lanrorel.livestudio.ui.estudio

internal data class Aviso(
    val texto: String,
    val boton: String? = null,
    val accion: AccionDelAviso = AccionDelAviso.PEDIR_PERMISO,
)
