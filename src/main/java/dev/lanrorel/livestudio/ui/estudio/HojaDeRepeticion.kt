package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import dev.lanrorel.livestudio.ui.theme.Espacio

private const val TAG = "PreviaDelFragmento"

/** Pesos y proporciones del layout de la hoja. */
private const val PESO_DE_LA_PREVIA = 365f
private const val PESO_DE_LOS_CONTROLES = 446f
/**
 * The two button weights add up to 1 (0.387 + 0.613).
 */
private const val PESO_DE_CANCELAR = 0.387f
private const val PESO_DE_EMITIR = 0.613f
private const val PROPORCION_DE_LA_PREVIA = 16f / 9f
private const val FRACCION_DE_LA_PREVIA = 0.45006165f

/** Duraciones que se pueden escoger para el fragmento. */
private val DURACIONES_EN_SEGUNDOS = listOf(10, 15, 25, 35, 45)

private val ALCANCE_DE_LA_CABEZA = Espacio.lg

/**
 * Hoja para marcar el fragmento a emitir.
 *
 * **Es controlada**: el estado de la cabeza se queda fuera. Mientras se reproduce, la cabeza se
 * mueve LOCAL, y cuando el estado de fuera cambia se vuelve a sincronizar con él. Los cambios por
 * gesto se confirman upstream con `alCambiar`.
 */
@Composable
fun HojaDeRepeticion(
    estado: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alCancelar: () -> Unit,
    alEmitir: (Fragmento) -> Unit,
    alActualizar: () -> Unit = {},
    tramosDeLaPrevia: List<TramoDeLaPrevia> = emptyList(),
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)? = null,
) {
    // Cabeza local y punto de arranque, ambos iniciados con la cabeza del estado.
    val cabezaLocal = remember { mutableLongStateOf(estado.cabezaMs) }
    val arranqueMs = remember { mutableStateOf(estado.cabezaMs) }

    // Cuando el estado que llega de fuera cambia, resincronizamos la cabeza y el arranque a ese
    // valor.
    LaunchedEffect(estado.cabezaMs, estado.reproduciendo, estado.vuelta, estado.fragmento) {
        // Any of the four keys changing restarts this effect and drops local progress. A new
        // vuelta with an unchanged cabezaMs still resets both values.
        cabezaLocal.longValue = estado.cabezaMs
        arranqueMs.value = estado.cabezaMs
    }

    // Cuenta los cambios hechos por gesto.
    val saltos = remember { mutableIntStateOf(0) }

    // Cambio por gesto: instala la cabeza nueva y propaga al padre.
    val alCambiarPorGesto = remember(alCambiar) {
        { nuevo: EstadoDeLaRepeticion ->
            arranqueMs.value = nuevo.cabezaMs
            // The local playhead and the start are set before alCambiar, so the sheet shows the
            // new position even before the parent passes it back.
            cabezaLocal.longValue = nuevo.cabezaMs
            saltos.intValue += 1
            alCambiar(nuevo)
        }
    }

    // Si hay un arrastre en curso.
    val arrastrando = remember { mutableStateOf(false) }
    // Remembered without keys, so the same lambda instance is passed on every recomposition.
    val onArrastrarPrevia = remember { { it: Boolean -> arrastrando.value = it } }

    // La cabeza local solo cuenta mientras se reproduce; si está quieto, manda la del estado.
    val localEfectiva = if (estado.reproduciendo) cabezaLocal.longValue else estado.cabezaMs
    // Copies only when the local playhead differs; otherwise the caller's own instance passes
    // through unchanged.
    val estadoEfectivo =
        if (localEfectiva != estado.cabezaMs) estado.copy(cabezaMs = localEfectiva) else estado

    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        dibujarContenidoDeLaHoja(estado, estadoEfectivo, tramosDeLaPrevia, alCambiarPorGesto, contenidoDeLaPrevia, arranqueMs, saltos, arrastrando, cabezaLocal, localEfectiva, onArrastrarPrevia, alActualizar, alCambiar, alCancelar, alEmitir, this)
    }
}
