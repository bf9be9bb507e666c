package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.Encuadre
import dev.lanrorel.livestudio.ui.theme.Espacio

/** Opciones de encuadre de las fotos (cubrir/contener). */

@Composable
internal fun AjustesDelEncuadre(carrusel: Carrusel, alCambiar: (Carrusel) -> Unit) {
    // Holds no state of its own. A chip shows as chosen only after the caller passes back the
    // Carrusel it received through alCambiar.
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        RotuloDelAjuste(stringResource(R.string.lienzo_encuadre))
        Row(horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips)) {
            // A tap sends a copy with only encuadre changed. Tapping the chip that is already
            // chosen still calls alCambiar, with an equal copy.
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_cubrir),
                nombre = stringResource(R.string.cd_lienzo_cubrir),
                elegido = carrusel.encuadre == Encuadre.CUBRIR,
                alTocar = { alCambiar(carrusel.copy(encuadre = Encuadre.CUBRIR)) },
            )
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_contener),
                nombre = stringResource(R.string.cd_lienzo_contener),
                elegido = carrusel.encuadre == Encuadre.CONTENER,
                alTocar = { alCambiar(carrusel.copy(encuadre = Encuadre.CONTENER)) },
            )
        }
    }
}
