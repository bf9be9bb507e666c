/*
 * Adapts an OverlayViewBinder into a no-argument function that returns createCuadroDeLaCapa's View
 * on each call.
 */
package dev.lanrorel.livestudio.estudio

import android.view.View

import dev.lanrorel.livestudio.ui.OverlayViewBinder

private class EmpujarElCuadroDelCarruselCuadro(private val receiver: OverlayViewBinder) : () -> View {

	override fun invoke(): View = receiver.createCuadroDeLaCapa()

}
