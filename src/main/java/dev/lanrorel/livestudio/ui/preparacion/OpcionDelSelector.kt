package dev.lanrorel.livestudio.ui.preparacion

/**
 * One picker entry of any type; the avatar fields default to off.
 */
data class OpcionDelSelector<T>(
    val valor: T,
    /** El texto que se muestra. */
    val etiqueta: String,
    /** null = sin foto. */
    val foto: String? = null,
    val conAvatar: Boolean = false,
    val nombreDelAvatar: String? = null,
)
