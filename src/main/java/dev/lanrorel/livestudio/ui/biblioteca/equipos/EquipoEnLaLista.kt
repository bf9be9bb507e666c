package dev.lanrorel.livestudio.ui.biblioteca.equipos

import android.graphics.Bitmap

/**
 * Una fila de la lista general, tal como la ve el usuario.
 *
 * @param nombreAccesible el nombre que lee el lector de pantalla.
 */
data class EquipoEnLaLista(
    val id: String,
    val nombre: String,
    val liga: String,
    val colorAsignado: Int,
    val escudo: Bitmap?,
    val nombreAccesible: String,
)
