/*
 * Shared composable lambdas: an empty column body and a wrapper that just renders its content.
 */
package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

internal val contenidoVacio: @Composable ColumnScope.() -> Unit = {}

internal val componerInterno: @Composable (@Composable () -> Unit) -> Unit =
    { interno -> interno() }
