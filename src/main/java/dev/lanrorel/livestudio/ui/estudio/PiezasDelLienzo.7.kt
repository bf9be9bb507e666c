package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.SentidoDelSlide
import dev.lanrorel.livestudio.ui.theme.Espacio

// Controles para el intervalo y el sentido del carrusel.
@Composable
fun AjustesDeLaAnimacion(
    carrusel: Carrusel,
    alCambiar: (Carrusel) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        RotuloDelAjuste(stringResource(R.string.lienzo_intervalo))
        Row(
            horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips),
            verticalAlignment = Alignment.Top,
        ) {
            for (intervalo in Carrusel.INTERVALOS_MS) {
                // Integer division truncates toward zero: 3_000 ms shows as 3, 2_500 ms as 2, and
                // anything under 1_000 ms as 0.
                val segundos = (intervalo / 1_000L).toInt()
                // The tap lambda is remembered with carrusel as a key, so each copy starts from
                // the current value and keeps the sentido; a stale carrusel would make a tap
                // revert other settings. Selection is exact equality, so an intervaloMs not in
                // INTERVALOS_MS highlights no chip.
                ChipDelLienzo(
                    texto = stringResource(R.string.lienzo_intervalo_valor, segundos),
                    nombre = stringResource(R.string.cd_lienzo_intervalo, segundos),
                    elegido = carrusel.intervaloMs == intervalo,
                    alTocar = remember(alCambiar, carrusel, intervalo) {
                        { alCambiar(carrusel.copy(intervaloMs = intervalo)) }
                    },
                )
            }
        }

        RotuloDelAjuste(stringResource(R.string.lienzo_sentido))
        Row(
            horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips),
            verticalAlignment = Alignment.Top,
        ) {
            // Each chip replaces only sentido and keeps the current intervaloMs; at most one of
            // the two is highlighted.
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_sentido_izquierda_derecha),
                nombre = stringResource(R.string.cd_lienzo_sentido_izquierda_derecha),
                elegido = carrusel.sentido == SentidoDelSlide.IZQUIERDA_A_DERECHA,
                alTocar = remember(alCambiar, carrusel) {
                    { alCambiar(carrusel.copy(sentido = SentidoDelSlide.IZQUIERDA_A_DERECHA)) }
                },
            )
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_sentido_derecha_izquierda),
                nombre = stringResource(R.string.cd_lienzo_sentido_derecha_izquierda),
                elegido = carrusel.sentido == SentidoDelSlide.DERECHA_A_IZQUIERDA,
                alTocar = remember(alCambiar, carrusel) {
                    { alCambiar(carrusel.copy(sentido = SentidoDelSlide.DERECHA_A_IZQUIERDA)) }
                },
            )
        }
    }
}
