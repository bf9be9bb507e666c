package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.cuenta.AperturaDelNavegador
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra

// Chip that opens a publication link, in the Facebook app when the link belongs to Facebook
// and in the browser otherwise, styled as a tappable panel.
@Composable
fun ChipDeAbrirLaPublicacion(
  enlace: String,
  modificador: Modifier = Modifier,
  /**
   * Por defecto abre el enlace directamente.
   */
  alAbrir: ((String) -> Unit)? = null,
) {
  val contexto = LocalContext.current
  // A caller-supplied alAbrir replaces the default entirely. The default is remembered per
  // context, so recomposition reuses the same lambda instead of building a new one each time.
  val abrir = alAbrir ?: remember(contexto) {
    { urlAAbrir: String ->
      if (AperturaDelNavegador.esDeFacebook(urlAAbrir)) {
        // Links recognized as Facebook's go to the Facebook app; every other link goes to the
        // browser.
        AperturaDelNavegador.abrirEnFacebook(contexto, urlAAbrir)
      } else {
        AperturaDelNavegador.abrir(contexto, urlAAbrir)
      }
    }
  }
  // Padding comes after clickable, so the padded area is tappable too, and merged semantics make
  // the label read as one button.
  Row(
    modifier =
      modificador
        .cromo(
          forma = MaterialTheme.shapes.small,
          color = MaterialTheme.extra.studioPanel,
          trazo = MaterialTheme.colorScheme.primary,
          trazoAncho = Trazo.fino,
        )
        .clickable { abrir(enlace) }
        .semantics(mergeDescendants = true) { role = Role.Button }
        .padding(horizontal = Espacio.md, vertical = Espacio.xs),
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.CenterVertically,
  ) {
    // A single line with ellipsis keeps the chip's height fixed when the label is long.
    Text(
      text = stringResource(R.string.estudio_open_publication),
      style = MaterialTheme.typography.labelMedium,
      color = MaterialTheme.colorScheme.primary,
      maxLines = 1,
      softWrap = false,
      overflow = TextOverflow.Ellipsis,
    )
  }
}
