package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.runtime.Composable

@Suppress("ObjectPropertyName")
public object ComposableSingletonsPantallaLigas {
    /**
     * One shared instance, so callers get the same lambda reference every time.
     */
    internal val `lambda-1`: @Composable () -> Unit = {
        InsigniaDeLiga()
    }
}
