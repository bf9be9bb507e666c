package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap

/** Un lado del marcador al aire: su color y su logo. */
data class EquipoAlAire(
    /** El color principal del lado, si lo hay. */
    val colorPrincipal: Int? = null,
    /** El logo del lado, si lo hay. */
    val logo: Bitmap? = null,
)
