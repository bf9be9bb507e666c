/*
 * Holds two shared composable lambdas: one draws the cup glyph in the given tint, and the other
 * only runs the content it receives.
 */
package dev.lanrorel.livestudio.ui.biblioteca.ligas

import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color

@Suppress("ObjectPropertyName")
public object ComposableSingletonsPiezasDeLigas {
    internal val `lambda-1`: @Composable (Color) -> Unit = { tinte ->
        GlifoDeCopa(
            tinte,
        )
    }

    internal val `lambda-2`: @Composable (@Composable () -> Unit) -> Unit = { interno ->

        interno()
    }
}
