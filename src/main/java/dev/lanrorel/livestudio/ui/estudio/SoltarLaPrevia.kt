/*
 * Effect cleanup that calls soltar on the preview player once the effect is disposed.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.runtime.DisposableEffectResult

internal class SoltarLaPrevia(
    private val reproductor: ReproductorDeLaPrevia,
) : DisposableEffectResult {
    override fun dispose() {
        reproductor.soltar()
    }
}
