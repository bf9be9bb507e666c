package dev.lanrorel.livestudio.ui.preparacion.pasos.deporte

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import dev.lanrorel.livestudio.ui.preparacion.AccionesDelAsistente
import dev.lanrorel.livestudio.ui.preparacion.ModeloDeDeporte
import dev.lanrorel.livestudio.ui.preparacion.TarjetaDeDeporte
import dev.lanrorel.livestudio.ui.theme.Espacio

/**
 * Slots one row reserves. It only sets a minimum width share; extra sports still go in the same
 * row and narrow every card.
 */
private const val LUGARES_DE_LA_FILA = 2

/**
 * Paso 1 — Deporte.
 *
 * Una fila con una tarjeta por deporte ofrecido, todas del mismo ancho. Si hay menos deportes que
 * [LUGARES_DE_LA_FILA], un `Spacer` de peso 1 ocupa cada lugar vacío, así una tarjeta sola no se
 * estira hasta llenar el ancho.
 */
@Composable
fun PasoDeporte(
    modelo: ModeloDeDeporte,
    acciones: AccionesDelAsistente,
    modificador: Modifier = Modifier,
) {
    Row(
        modifier = modificador
            .fillMaxWidth()
            .padding(top = Espacio.md),
        horizontalArrangement = Arrangement.spacedBy(Espacio.md),
        verticalAlignment = Alignment.Top,
    ) {
        modelo.deportes.forEach { tarjeta ->
            TarjetaDeDeporte(
                nombre = tarjeta.nombre,
                elegida = tarjeta.elegido,
                alTocar = { acciones.alElegirDeporte(tarjeta.deporte) },
                // Todas del mismo ancho.
                modificador = Modifier.weight(1f),
            )
        }
        // Fills the empty slots. With one sport, 2 − 1 = 1 spacer keeps the card at half width.
        // With three or more, the negative count is clamped to 0 and all cards share the row.
        repeat((LUGARES_DE_LA_FILA - modelo.deportes.size).coerceAtLeast(0)) {
            Spacer(modifier = Modifier.weight(1f))
        }
    }
}
