/*
 * Keeps two composable lambdas as fields of one object, so each is built once and every use shares
 * the same instance. The first fills a row with an icon, a gap and a start-stream label; the
 * second shows PuntoDeNovedad in an animated-visibility block.
 */
package dev.lanrorel.livestudio.ui.inicio

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.componentes.iconoDeTransmitir
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Icono

@Suppress("unused")
internal object `ComposableSingletons$PantallaInicioKt` {
    /**
     * Needs a RowScope receiver; the label stays on one line and ends in an ellipsis when the row
     * is too narrow.
     */
    internal val `lambda$-596298144`: @Composable RowScope.() -> Unit =
        {
            Icon(
                iconoDeTransmitir,
                contentDescription = null,
                modifier = Modifier.size(Icono.grande),
            )
            Spacer(Modifier.width(Espacio.sm))
            val s = stringResource(R.string.action_start_stream)
            Text(
                text = s,
                style = MaterialTheme.typography.labelLarge,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        }

    /**
     * Runs only within an AnimatedVisibilityScope, so PuntoDeNovedad enters and leaves with that
     * scope's animation.
     */
    internal val `lambda$-388509881`: @Composable AnimatedVisibilityScope.() -> Unit =
        {
            PuntoDeNovedad()
        }
}
