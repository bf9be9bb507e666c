package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Lado
import dev.lanrorel.livestudio.estudio.EstadoEstudio
import dev.lanrorel.livestudio.ui.theme.Espacio


/**
 * Both cards have `weight(1f)`, so each gets half of the width left after the `Espacio.sm` gap.
 */
@Composable
private fun FilaDeGoles(
    estado: EstadoEstudio,
    acciones: AccionesDeEstudio,
    alSumarGol: (Lado) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Las dos tarjetas de marcador en fila, lado a lado. `weight` las reparte a la mitad del ancho;
    // de alto se adaptan a su contenido. `Top` las alinea arriba.
    Row(
        modifier = modificador.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.Top,
    ) {
        // Adding a goal goes through `alSumarGol` from the caller, while subtracting calls
        // `acciones` directly. Team 1 is always `Lado.UNO` and uses the home-goal label.
        TarjetaDeEquipo(
            nombre = estado.equipo1,
            marcador = estado.marcador1,
            etiquetaDeCantar = stringResource(R.string.cd_gol_local, estado.equipo1),
            etiquetaDeRestar = stringResource(R.string.cd_restar_gol, estado.equipo1),
            alSumar = { alSumarGol(Lado.UNO) },
            alRestar = { acciones.alRestarGol(Lado.UNO) },
            modificador = Modifier.weight(1f),
        )
        // Team 2 is `Lado.DOS`, with the away-goal label.
        TarjetaDeEquipo(
            nombre = estado.equipo2,
            marcador = estado.marcador2,
            etiquetaDeCantar = stringResource(R.string.cd_gol_visitante, estado.equipo2),
            etiquetaDeRestar = stringResource(R.string.cd_restar_gol, estado.equipo2),
            alSumar = { alSumarGol(Lado.DOS) },
            alRestar = { acciones.alRestarGol(Lado.DOS) },
            modificador = Modifier.weight(1f),
        )
    }
}


@Composable
private fun FilaDeAccion(
    estado: EstadoEstudio,
    faltaPermiso: Boolean,
    acciones: AccionesDeEstudio,
    zoomAbierto: Boolean,
    alPedirParar: () -> Unit,
) {
    // Cambiar escena, cambiar de orientación, (zoom, si la cámara lo ofrece) y silenciar micro,
    // todo a una línea, delante del botón que domina la fila. El `cambiar de escena` va A LA CABEZA.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BotonDeEscenaConIcono(
            texto = stringResource(R.string.escena_pildora_cambiar),
            alPulsar = acciones.alAlternarPanelDeEscenas,
        )
        // `posible` and the label both follow `estado.emitiendo`, so they switch together when
        // going on or off air.
        BotonDeGirar(
            etiqueta = stringResource(
                // En el aire ya no se puede girar; la etiqueta lo dice.
                if (estado.emitiendo) R.string.cd_orientacion_al_aire else R.string.cd_orientacion
            ),
            posible = !estado.emitiendo,
            alPulsar = acciones.alCambiarOrientacion,
        )
        // Solo si la cámara ofrece zoom.
        if (estado.zoom.ofrecido) {
            // `marcado` mirrors `zoomAbierto`, the same flag that picks the open or close label.
            BotonDeZoom(
                etiqueta = stringResource(
                    if (zoomAbierto) R.string.cd_zoom_cerrar else R.string.cd_zoom_abrir
                ),
                marcado = zoomAbierto,
                // Tap para abrir, tap de nuevo para cerrar.
                alPulsar = acciones.alAlternarZoom,
            )
        }
        BotonDeMicro(
            etiqueta = stringResource(
                if (estado.microSilenciado) R.string.btn_micro_activar
                else R.string.btn_micro_silenciar
            ),
            silenciado = estado.microSilenciado,
            alPulsar = acciones.alAlternarMicro,
        )
        // El botón principal ocupa el resto del ancho: emitir o parar, y la etiqueta lo dice.
        if (estado.emitiendo) {
            // Stop is the one action that goes through `alPedirParar` instead of `acciones`, so
            // the caller decides what happens before stopping. `activo` is fixed at true, so a
            // missing permission never blocks stopping.
            BotonDeEmision(
                etiqueta = stringResource(R.string.studio_parar),
                descripcion = stringResource(R.string.studio_parar),
                activo = true,
                alPulsar = alPedirParar,
                modificador = Modifier.weight(1f),
                emitiendo = true,
            )
        } else {
            // Going live is disabled only by `faltaPermiso`. Being off air is already implied by
            // this branch.
            BotonDeEmision(
                etiqueta = stringResource(R.string.studio_go_live),
                descripcion = stringResource(R.string.studio_go_live),
                // Sin permiso no se puede salir al aire.
                activo = !faltaPermiso,
                alPulsar = acciones.alPublicar,
                modificador = Modifier.weight(1f),
                emitiendo = false,
            )
        }
    }
}
