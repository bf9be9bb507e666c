package dev.lanrorel.livestudio.ui.estudio

import android.content.res.Configuration
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.core.posicionPorDefecto
import dev.lanrorel.livestudio.estudio.Aire
import dev.lanrorel.livestudio.ui.theme.Aparicion
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.Movimiento
import kotlinx.coroutines.delay

/** Duración de la hoja suspendida. */
private const val DURACION_DE_LA_HOJA = 220

/** Entrada de la fila flotante. */
private const val ENTRADA_DE_LA_FILA = 200

/** Etiqueta del panel del estudio. */
const val ETIQUETA_DEL_PANEL = "panel-del-estudio"

/** Paso mínimo del gesto. */
private const val PASO_MINIMO_DEL_GESTO = 0.01f

/** Salida de la fila flotante, corta para no estorbar. */
private const val SALIDA_DE_LA_FILA = 150

/** Un paso del aire cada cuarto de segundo. */
private const val TIC_DEL_AIRE_MS = 250L

/** Curva con la que entra la hoja suspendida. */
private val ENTRA_LA_HOJA = Movimiento.desacelerar

/** Curva con la que sale la hoja suspendida. */
private val SALE_LA_HOJA = Movimiento.acelerar

/**
 * Entra la fila con [ENTRA_LA_FILA]; sale con [SALE_LA_FILA].
 */
private val ENTRA_LA_FILA = Aparicion.entra
private val SALE_LA_FILA = Aparicion.sale

/**
 * La pantalla del estudio: resuelve la orientación, la posición del panel y,
 * mientras el aire está en repetición, lo hace avanzar a su ritmo.
 */
@Composable
fun EstudioPantalla(
    modelo: ModeloEstudio,
    acciones: AccionesDeEstudio,
    modificador: Modifier = Modifier,
    // Lee la posición guardada para la orientación; null si no hay ninguna.
    leerPosicion: (horizontal: Boolean) -> PosicionDelPanel? = { null },
    guardarPosicion: (horizontal: Boolean, PosicionDelPanel) -> Unit = { _, _ -> },
    // Contenido de la previa; null si no hay.
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)? = null,
) {
    var preguntandoSiParar by remember { mutableStateOf(false) }

    // Portrait and undefined orientations both count as vertical.
    val horizontal = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // La posición se resuelve de nuevo en cada cambio de orientación; sin una
    // guardada se usa la de por defecto.
    var posicion by remember(horizontal) {
        mutableStateOf(leerPosicion(horizontal) ?: posicionPorDefecto(horizontal))
    }

    // Mientras el aire está en repetición avanza solo: un paso por [TIC_DEL_AIRE_MS].
    val avanzarElAire by rememberUpdatedState(acciones.alAvanzarElAire)
    if (modelo.estado.aire is Aire.EnRepeticion) {
        // Keyed on Unit, the loop is not restarted by recomposition while the air stays in
        // repetition. It starts when the air enters that state and is cancelled when it leaves it.
        LaunchedEffect(Unit) {
            while (true) {
                // The delay comes first, so the first step lands a full tick after repetition
                // begins.
                delay(TIC_DEL_AIRE_MS)
                // The fixed tick length is passed, not the time that actually elapsed, so each
                // step counts as exactly 250 ms.
                avanzarElAire(TIC_DEL_AIRE_MS)
            }
        }
    }

    BoxWithConstraints(modificador.fillMaxSize()) {
    }
}

/** Ancho a partir del cual el estudio se reparte en dos columnas. */
private val ANCHO_DE_LAS_DOS_COLUMNAS = 600.dp

/** Separación de la barra de arriba. */
private val BarraDeArribaSeparacion = Espacio.xxxl
