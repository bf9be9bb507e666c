package dev.lanrorel.livestudio.ui.biblioteca.equipos

import androidx.compose.runtime.Composable

@Suppress("ktlint", "detekt")
object ComposableSingletonsPiezasDeEquipos {

    /** Compone tal cual el contenido que recibe. */
    internal val componerInterno: @Composable (interno: @Composable () -> Unit) -> Unit = { interno ->
        interno()
    }
}
