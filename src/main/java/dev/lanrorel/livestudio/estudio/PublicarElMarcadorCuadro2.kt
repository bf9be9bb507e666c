/*
 * Exposes an OverlayViewBinder as a no-argument View supplier: each invoke calls
 * createCuadroDeLaCapa.
 */
package dev.lanrorel.livestudio.estudio

import android.view.View

import dev.lanrorel.livestudio.ui.OverlayViewBinder

private class PublicarElMarcadorCuadro2(private val receiver: OverlayViewBinder) : () -> View {

	override fun invoke(): View = receiver.createCuadroDeLaCapa()

}
