/*
 * One sport choice: the sport, its display name, and whether it is selected.
 */
package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.Deporte

data class OpcionDeDeporte(
    val deporte: Deporte,
    val nombre: String,
    val elegido: Boolean,
)
