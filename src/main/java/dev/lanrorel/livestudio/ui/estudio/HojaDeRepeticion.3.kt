package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Tipo

// Draws the title row of the repetition sheet.
@Composable
private fun RotuloDeLaHoja(estado: EstadoDeLaRepeticion) {
  // SpaceBetween pins the title to the start and the length chip to the end.
  Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
  ) {
    // Uppercased in code, so the string resource keeps normal case; uppercase() ignores the device
    // locale.
    Text(
        stringResource(R.string.repeticion_titulo).uppercase(),
        style = Tipo.etiquetaEnMayusculas,
        color = MaterialTheme.colorScheme.onSurface,
    )
    // Shows the chosen fragment's length, passing largoMs in milliseconds to textoDeTiempo;
    // maxLines = 1 keeps this chip on one line.
    Text(
        stringResource(
            R.string.repeticion_fragmento_elegido,
            textoDeTiempo(estado.fragmento.largoMs),
        ),
        style = Tipo.chipDeEstado,
        color = MaterialTheme.colorScheme.onSurface,
        maxLines = 1,
    )
  }
}
