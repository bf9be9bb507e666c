package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.padding
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.Lado
import dev.lanrorel.livestudio.estudio.EstadoEstudio
import dev.lanrorel.livestudio.estudio.conClip
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.tipo

/**
 * Los controles de la cámara: la fila de escenas y el bloque de zoom, cada uno dentro
 * de su propio [Despliegue].
 */
@Composable
private fun ControlesDeLaCamara(
    estado: EstadoEstudio,
    acciones: AccionesDeEstudio,
    escenasAbiertas: Boolean,
    zoomAbierto: Boolean,
    alElegirEscena: (Escena) -> Unit,
) {
    // The padding belongs to the wrapped row, so the gap appears and goes away together with it.
    Despliegue(escenasAbiertas) {
        FilaDeEscenas(
            activa = estado.escenaActiva,
            alElegirEscena = alElegirEscena,
            modificador = Modifier.padding(bottom = Espacio.sm),
        )
    }
    Despliegue(zoomAbierto) {
        BloqueDeZoom(
            zoom = estado.zoom,
            alZoomear = acciones.alFijarZoom,
            modificador = Modifier.padding(bottom = Espacio.sm),
        )
    }
}

/** El marcador: la fila de goles y el reloj del partido. */
@Composable
private fun SeccionDelMarcador(
    estado: EstadoEstudio,
    acciones: AccionesDeEstudio,
    alSumarGol: (Lado) -> Unit,
    huecoDelReloj: Dp = Espacio.xs,
) {
    RotuloDeLaSeccion(texto = stringResource(R.string.estudio_seccion_marcador))
    // This bottom padding is the only gap between the goals row and the clock. It defaults to
    // Espacio.xs.
    FilaDeGoles(estado, acciones, alSumarGol, Modifier.padding(bottom = huecoDelReloj))
    FilaDelReloj(
        reloj = estado.reloj,
        alCorrerODetenerElReloj = acciones.alCorrerODetenerElReloj,
        alElegirPeriodo = acciones.alElegirPeriodo,
        alFijarElTiempo = acciones.alFijarElTiempo,
    )
}

/**
 * La sección de la emisión: los datos del directo, los controles de la cámara, la vista
 * en aire y la fila de acción.
 */
@Composable
private fun SeccionDeLaEmision(
    estado: EstadoEstudio,
    faltaPermiso: Boolean,
    acciones: AccionesDeEstudio,
    escenasAbiertas: Boolean,
    zoomAbierto: Boolean,
    alElegirEscena: (Escena) -> Unit,
    alPedirParar: () -> Unit,
) {
    RotuloDeLaSeccion(texto = stringResource(R.string.estudio_seccion_emision))
    // Stream health is shown only when there is at least one output. With an empty output list
    // there is nothing to report, so the row is left out entirely.
    if (estado.salidas.isNotEmpty()) {
        DatosDelDirecto(estado.salud, Modifier.padding(bottom = Espacio.sm))
    }
    ControlesDeLaCamara(
        estado = estado,
        acciones = acciones,
        escenasAbiertas = escenasAbiertas,
        zoomAbierto = zoomAbierto,
        alElegirEscena = alElegirEscena,
    )
    // La vista en aire se muestra mientras se emite o mientras hay un clip en aire.
    if (estado.emitiendo || estado.aire.conClip) {
        // Because of the OR, a clip still on air keeps this strip visible after emitting stops, so
        // going back to live stays reachable.
        TiraDelAire(
            aire = estado.aire,
            alAbrir = acciones.alAbrirLaRepeticion,
            alVolverAlVivo = acciones.alVolverAlVivo,
        )
    }
    FilaDeAccion(estado, faltaPermiso, acciones, zoomAbierto, alPedirParar)
}

/** El rótulo chico en mayúsculas que parte las secciones dentro de un panel. */
@Composable
private fun RotuloDeLaSeccion(
    texto: String,
    modificador: Modifier = Modifier,
) {
    // Kotlin's uppercase() ignores the device locale, so the label comes out the same in every
    // language setting. The string resource itself can stay in normal case.
    Text(
        text = texto.uppercase(),
        modifier = modificador.padding(bottom = Espacio.xs),
        style = MaterialTheme.tipo.etiquetaEnMayusculas,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}
