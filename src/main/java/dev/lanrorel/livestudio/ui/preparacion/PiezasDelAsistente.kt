package dev.lanrorel.livestudio.ui.preparacion

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.ColorMatrix
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.CalidadDeVideo
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize

// Largo de cada trazo del punteado.
private const val LARGO_DEL_PUNTEADO = 10f

private const val LIMITE_DEL_TITULO = 100

private const val OpacidadDeLaAccionApagada = 0.4f

private const val OpacidadDeLaMarcaApagada = 0.75f

// Escalones del control de las pantallas de salida.
private val ESCALONES_DE_CALIDAD = listOf(
    CalidadDeVideo.ALTA,
    CalidadDeVideo.MEDIA,
    CalidadDeVideo.BAJA,
)

// Visibilidades posibles en YouTube y en Facebook, en el orden del control.
private val VISIBILIDADES_DE_YOUTUBE = listOf(
    VisibilidadDeYoutube.PUBLICA,
    VisibilidadDeYoutube.NO_LISTADA,
    VisibilidadDeYoutube.PRIVADA,
)

private val VISIBILIDADES_DE_FACEBOOK = listOf(
    VisibilidadDeFacebook.PUBLICA,
    VisibilidadDeFacebook.AMIGOS,
    VisibilidadDeFacebook.SOLO_YO,
)

// Filtro sin saturación: la marca apagada se pinta en grises.
private val FiltroDeLaMarcaApagada = ColorFilter.colorMatrix(
    ColorMatrix().apply { setToSaturation(0f) },
)

/**
 * Header row of the assistant: back button, optional one-line title and the counter at the end.
 */
@Composable
fun EncabezadoDelAsistente(
    titulo: String?,
    contador: String,
    alVolver: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // Read here because stringResource is composable and cannot be called inside the semantics
    // lambda.
    val nombreDeVolver = stringResource(R.string.asistente_volver)
    // The minimum height keeps the row at least as tall as the back button's touch area.
    Row(
        modifier = modificador
            .fillMaxWidth()
            .heightIn(min = LsSize.touch),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The offset shifts the button left by Espacio.md without shrinking it, so the touch area
        // stays LsSize.touch. The clip comes before clickable so the ripple follows the small
        // shape.
        Box(
            modifier = Modifier
                .size(LsSize.touch)
                .offset(x = -Espacio.md)
                .clip(MaterialTheme.shapes.small)
                .clickable(onClick = alVolver)
                .semantics { contentDescription = nombreDeVolver },
            contentAlignment = Alignment.Center,
        ) {
            // The arrow is turned 180 degrees to point back. It has no description because the Box
            // already announces it, so it is not read twice.
            Image(
                painter = painterResource(R.drawable.ic_flecha),
                contentDescription = null,
                modifier = Modifier
                    .size(MedidaDelAsistente.iconoDeVolver)
                    .rotate(180f),
                colorFilter = ColorFilter.tint(MaterialTheme.colorScheme.onSurface),
            )
        }

        // The title takes the remaining width and is cut with an ellipsis, so the counter is never
        // pushed out.
        if (titulo != null) {
            Text(
                text = titulo,
                modifier = Modifier.weight(1f),
                style = MaterialTheme.typography.headlineMedium,
                color = MaterialTheme.colorScheme.onSurface,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
        } else {
            // Without a title the spacer still pushes the counter to the end.
            Spacer(Modifier.weight(1f))
        }

        Text(
            text = contador,
            style = MaterialTheme.typography.bodyMedium,
            color = MaterialTheme.colorScheme.onSurfaceVariant,
        )
    }
}
