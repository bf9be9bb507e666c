package dev.lanrorel.livestudio.ui.estudio

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.view.animation.Interpolator
import android.widget.FrameLayout

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.ComposeView

import dev.lanrorel.livestudio.ui.theme.LivestudioTheme
import dev.lanrorel.livestudio.ui.theme.Movimiento

/** Una capa dibujada con Compose encima de la previa. */
internal class CapaComposeSobreLaPrevia(
    private val raiz: FrameLayout,
    private val previa: View,
    contenido: @Composable () -> Unit,
) {
    private val vista = ComposeView(raiz.context).apply {
        // Fondo transparente e invisible al montar: aparece con la animación.
        setBackgroundColor(Color.TRANSPARENT)
        // Starting at zero lets the fade in montar begin from invisible instead of flashing.
        alpha = 0f
        setContent {
            LivestudioTheme {
                contenido()
            }
        }
    }

    /** Monta la capa sobre la raíz y la hace aparecer. */
    fun montar() {
        // Added last, so it is drawn above the preview; MATCH_PARENT covers the whole root.
        raiz.addView(vista, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT
        ))
        // Pide al padre de la previa que deje transparente la región de la previa.
        (previa.parent as? ViewGroup)?.requestTransparentRegion(previa)
        aparecer()
    }

    private fun aparecer() {
        // Wraps the Compose easing curve as an Android Interpolator for the 300 ms fade.
        val curva = Interpolator { Movimiento.estandar.transform(it) }
        vista.animate()
            .alpha(1f)
            .setDuration(300L)
            .setInterpolator(curva)
            .start()
    }

    /** Cancela la animación y quita la capa de su padre. */
    fun soltar() {
        // Cancel before removing so the fade stops acting on the view; a second call finds no
        // parent and does nothing.
        vista.animate().cancel()
        (vista.parent as? FrameLayout)?.removeView(vista)
    }
}
