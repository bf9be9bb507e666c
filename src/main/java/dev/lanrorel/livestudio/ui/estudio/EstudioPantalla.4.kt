package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.zIndex
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Lado
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.core.Punto
import dev.lanrorel.livestudio.core.encaje
import dev.lanrorel.livestudio.core.posicionPorDefecto
import dev.lanrorel.livestudio.core.puntoDe
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import kotlin.math.roundToInt

@Composable
private fun PieDeControles(
    modelo: ModeloEstudio,
    acciones: AccionesDeEstudio,
    horizontal: Boolean,
    pantalla: IntSize,
    posicion: PosicionDelPanel,
    alMoverPanel: (PosicionDelPanel) -> Unit,
    alSoltarPanel: () -> Unit,
    alSumarGol: (Lado) -> Unit,
    alPedirParar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val densidad = LocalDensity.current
    val margen = with(densidad) {
        (if (horizontal) Espacio.sm else Espacio.md).toPx()
    }
    // The handle sits studioAction above the panel, so its height is passed to the fit.
    val altoDelTirador = with(densidad) { LsSize.studioAction.toPx() }
    var tamanoDelPanel by remember { mutableStateOf(IntSize.Zero) }
    var anclaDelPanel by remember { mutableStateOf(Offset.Zero) }
    var anclaMedida by remember { mutableStateOf(false) }
    var corrimiento by remember { mutableStateOf(IntOffset.Zero) }
    var baseDelArrastre by remember { mutableStateOf(Punto(0f, 0f)) }
    // Keyed on orientation, so switching layout resets the dragging flag.
    var arrastrando by remember(horizontal) { mutableStateOf(false) }
    val ajuste = encaje(
        pantalla.width,
        pantalla.height,
        tamanoDelPanel.width,
        tamanoDelPanel.height,
        margen,
        altoDelTirador,
    )
    val enElDefecto = posicion == posicionPorDefecto(horizontal)
    // Shift from where the panel was laid out to the point of the chosen position.
    val destino =
        if (!anclaMedida || enElDefecto) {
            // No shift is applied until the panel has been placed once, or while the default
            // position is chosen, so the panel stays where layout puts it.
            IntOffset.Zero
        } else {
            // The measured anchor already includes the current shift, so subtracting it gives
            // where layout put the panel. For example, an anchor at x=300 with a shift of 50 means
            // layout placed it at 250, so a target of 400 needs a shift of 150.
            val anclaEnAlineado =
                anclaDelPanel -
                    corrimiento.run { Offset(x.toFloat(), y.toFloat()) }
            val objetivo = puntoDe(posicion, ajuste)
            IntOffset(
                (objetivo.x - anclaEnAlineado.x).roundToInt(),
                (objetivo.y - anclaEnAlineado.y).roundToInt(),
            )
        }
    // The shift is written after composition and read by offset at placement. The next measured
    // anchor then includes it, and the formula above keeps giving the same shift instead of
    // stacking it.
    SideEffect { corrimiento = destino }
    Column(
        modificador
            .offset { corrimiento }
            .then(
                if (horizontal) Modifier.fillMaxWidth().padding(horizontal = Espacio.sm)
                else Modifier.widthIn(max = Espacio.anchoConsola).fillMaxWidth()
            )
            .padding(horizontal = if (horizontal) Espacio.ninguno else Espacio.sm)
            .padding(bottom = if (horizontal) Espacio.sm else Espacio.md),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start,
    ) {
        val context = LocalContext.current
        val aviso = avisoDe(modelo)
        val volverPorDefecto = { volverAlArmado(context, modelo) }
        val alPulsarAviso =
            when (aviso?.accion) {
                null -> null
                AccionDelAviso.PEDIR_PERMISO -> acciones.alPublicar
                // Falls back to the local return when no callback is supplied.
                AccionDelAviso.VOLVER_AL_ARMADO -> acciones.alVolverAlArmado ?: volverPorDefecto
            }
        Despliegue(aviso != null) {
            LineaDeAviso(
                aviso?.texto ?: "",
                Modifier.padding(bottom = Espacio.sm),
                aviso?.boton,
                if (aviso?.boton != null) alPulsarAviso else null,
            )
        }
        // The negative z-index draws the panel, and the handle raised above it, beneath the notice
        // line.
        Box(Modifier.fillMaxWidth().zIndex(-1f), contentAlignment = Alignment.TopStart) {
            PanelDeControles(
                modelo.estado,
                modelo.faltaPermisoDeCamara,
                acciones,
                modelo.panelEscenasAbierto,
                modelo.zoomAbierto && modelo.estado.zoom.ofrecido,
                { escena ->
                    acciones.alElegirEscena(escena)
                    // Choosing a scene closes the scene panel only if it is open.
                    if (modelo.panelEscenasAbierto) acciones.alCerrarPanelDeEscenas()
                },
                alSumarGol,
                alPedirParar,
                Modifier
                    .onSizeChanged { tamanoDelPanel = it }
                    .onGloballyPositioned { coordenadas ->
                        anclaDelPanel = coordenadas.localToRoot(Offset.Zero)
                        anclaMedida = true
                    },
            )
            TiradorDelPanel(
                stringResource(R.string.cd_mover_el_panel),
                {
                    // The drag starts from the point of the current position, so finger deltas add
                    // onto where the panel is shown.
                    baseDelArrastre = puntoDe(posicion, ajuste)
                    arrastrando = true
                },
                { desplazamiento ->
                    baseDelArrastre =
                        Punto(
                            baseDelArrastre.x + desplazamiento.x,
                            baseDelArrastre.y + desplazamiento.y,
                        )
                    // The running base keeps the unconverted sum, and each move converts that
                    // total against the current fit.
                    alMoverPanel(puntoDesde(baseDelArrastre, ajuste))
                },
                {
                    arrastrando = false
                    alSoltarPanel()
                },
                Modifier.align(Alignment.TopEnd).offset(y = -LsSize.studioAction),
            )
        }
    }
}
