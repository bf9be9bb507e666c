/*
 * Wraps an OverlayViewBinder as a () -> View that delegates every invocation to
 * createCuadroDeLaCapa.
 */
package dev.lanrorel.livestudio.estudio

import android.view.View

import dev.lanrorel.livestudio.ui.OverlayViewBinder

private class PublicarElMarcadorCuadro1(private val receiver: OverlayViewBinder) : () -> View {

	override fun invoke(): View = receiver.createCuadroDeLaCapa()

}
