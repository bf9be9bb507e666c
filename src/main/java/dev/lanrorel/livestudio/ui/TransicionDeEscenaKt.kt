@file:JvmName("TransicionDeEscenaKt")

package dev.lanrorel.livestudio.ui

import androidx.compose.animation.core.Easing

import dev.lanrorel.livestudio.ui.theme.Movimiento

/**
 * La composición de cuadro que renderiza este tipo de transición.
 */
fun Movimiento.TipoDeTransicion.composicion(): ComposicionDeTransicion = when (this) {
    // Neither when has an else, so a new TipoDeTransicion value stops both functions compiling
    // until it gets a branch.
    Movimiento.TipoDeTransicion.DESLIZAMIENTO -> ComposicionDelDeslizamiento
}

/**
 * La curva que define el ritmo de este tipo de transición: por ella pasa el instante lineal
 * del cuadro antes de llegar a la composición.
 */
fun Movimiento.TipoDeTransicion.curva(): Easing = when (this) {
    Movimiento.TipoDeTransicion.DESLIZAMIENTO -> Movimiento.transicionDeEscenaCurva
}
