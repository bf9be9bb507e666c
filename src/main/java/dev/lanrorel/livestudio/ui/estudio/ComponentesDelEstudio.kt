package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.formaRedonda

/** Etiqueta del disco del tirador. */
const val EtiquetaDelDiscoDelTirador = "tirador.disco"

private const val MEDIO_DECIMAL = 0.05f

private const val MEDIO_POR_CIENTO = 0.005f

private const val TOLERANCIA_DEL_IMAN = 0.2f

/** Ancho de la marca clara. */
private val SignoDeMarcaAnchoClaro = 52.dp

/** Aire a cada lado del tirador. */
private val AireDelTirador = Espacio.sm

/** Punto redondo de estado, del color dado. */
@Composable
fun PuntoDeEstado(
    color: Color,
    modificador: Modifier = Modifier,
) {
    // The caller's modifier comes before the fixed size, so its own modifiers apply first.
    Box(modificador.size(Espacio.sm).background(color, formaRedonda))
}

/** Escudo del equipo: círculo con la insignia centrada. */
@Composable
fun EscudoDeEquipo(modificador: Modifier = Modifier) {
    // A single LADO gives a square box, so formaRedonda draws it as a full circle.
    Box(
        modificador
            .size(MedidasDelEscudo.LADO)
            .background(MaterialTheme.colorScheme.inverseSurface, formaRedonda),
        contentAlignment = Alignment.Center,
    ) {
        // The null description leaves the insignia unlabeled for accessibility services. Its tint,
        // inverseOnSurface, is the colour paired with the inverseSurface disc behind it.
        Icon(
            imageVector = iconoDeEscudo,
            contentDescription = null,
            modifier = Modifier.size(MedidasDelEscudo.INSIGNIA),
            tint = MaterialTheme.colorScheme.inverseOnSurface,
        )
    }
}
