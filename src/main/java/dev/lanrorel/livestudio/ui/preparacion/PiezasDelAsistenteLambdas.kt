package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable

/**
 * Empty column content that draws nothing.
 */
internal val lambda971007727: @Composable ColumnScope.() -> Unit = {}

/**
 * Runs its content unchanged.
 */
internal val lambda377281849: @Composable (@Composable () -> Unit) -> Unit =
    { interno -> interno() }
