package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.text.TextAutoSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.sp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo

// ───────── Tarjeta de equipo ─────────
// Escudo y nombre del equipo arriba; debajo, el marcador de goles entre los signos de restar y sumar.
@Composable
fun TarjetaDeEquipo(
    nombre: String,
    goles: Int,
    nombreSumar: String,
    nombreRestar: String,
    alSumar: () -> Unit,
    alRestar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The caller's modifier goes first, so its size and placement apply outside the chrome and the
    // inner padding.
    Column(
        modifier = modificador.cromo(MaterialTheme.shapes.medium, Cromo.pieza).padding(Espacio.sm),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            EscudoDeEquipo()
            // The name takes whatever width the crest leaves. Its size steps down from 16 sp to 12
            // sp to fit one line, and only then is it cut with an ellipsis.
            Text(
                text = nombre,
                style = MaterialTheme.typography.titleMedium,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                autoSize = TextAutoSize.StepBased(
                    minFontSize = 12.sp,
                    maxFontSize = 16.sp,
                ),
                modifier = Modifier.weight(1f),
            )
        }
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            SignoDeMarca(
                signo = stringResource(R.string.marcador_menos),
                nombre = nombreRestar,
                alTocar = alRestar,
                ancho = LsSize.touch,
            )
            // Weight 1 makes the score fill the space between the two signs, so it stays centred
            // however wide the card is. Goals are printed as given, with no clamping, so a
            // negative count shows its minus sign.
            Text(
                text = goles.toString(),
                style = MaterialTheme.typography.displayMedium,
                textAlign = TextAlign.Center,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                modifier = Modifier.weight(1f),
            )
            // The two signs are not symmetric. Minus is LsSize.touch wide, while plus uses
            // SignoDeMarcaAnchoClaro and the light variant.
            SignoDeMarca(
                signo = stringResource(R.string.marcador_mas),
                nombre = nombreSumar,
                alTocar = alSumar,
                ancho = SignoDeMarcaAnchoClaro,
                claro = true,
            )
        }
    }
}
