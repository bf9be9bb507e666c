/*
 * Keeps one shared composable lambda that draws the league badge through InsigniaDeLiga.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.runtime.Composable

public object ComposableSingletonsPantallaLigas {
    internal val insigniaDeLiga: @Composable () -> Unit = {
        InsigniaDeLiga()
    }
}
