@file:JvmName("ElementoDeLaCapaKt")

package dev.lanrorel.livestudio.core

/** Si el elemento tiene una proporción fija entre ancho y alto: el marcador sí, el carrusel no. */
val ElementoDeLaCapa.tieneProporcionFija: Boolean get() = when (this) {
    is Marcador -> true
    is Carrusel -> false
}
