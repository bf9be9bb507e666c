@file:JvmName("EditorDelLienzoKt")

package dev.lanrorel.livestudio.core

/** Cuántas capas guarda como mucho cada pila del historial (deshacer y rehacer). */
const val TOPE_DEL_HISTORIAL = 50
