/*
 * Turns an OverlayViewBinder into a function value whose each invocation returns
 * createCuadroDeLaCapa's View.
 */
package dev.lanrorel.livestudio.estudio

import android.view.View

import dev.lanrorel.livestudio.ui.OverlayViewBinder

private class PublicarElMarcadorCuadro3(private val receiver: OverlayViewBinder) : () -> View {

	override fun invoke(): View = receiver.createCuadroDeLaCapa()

}
