package dev.lanrorel.livestudio.ui.estudio

import android.content.Context
import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.MutableTransitionState
import androidx.compose.animation.core.tween
import androidx.compose.animation.expandVertically
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.shrinkVertically
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.IntrinsicSize
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.testTag
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.zIndex
import dev.lanrorel.livestudio.BuildConfig
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.EncajeDelPanel
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.EstadoConexion
import dev.lanrorel.livestudio.core.Lado
import dev.lanrorel.livestudio.core.PosicionDelPanel
import dev.lanrorel.livestudio.core.Punto
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.core.encaje
import dev.lanrorel.livestudio.core.fraccionDe
import dev.lanrorel.livestudio.core.posicionPorDefecto
import dev.lanrorel.livestudio.core.puntoDe
import dev.lanrorel.livestudio.estudio.Aire
import dev.lanrorel.livestudio.estudio.EstadoEstudio
import dev.lanrorel.livestudio.estudio.conClip
import dev.lanrorel.livestudio.ui.cuenta.AperturaDelNavegador
import dev.lanrorel.livestudio.ui.theme.Aparicion
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Movimiento
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra
import dev.lanrorel.livestudio.ui.theme.tipo
import kotlin.math.roundToInt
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
    val preguntandoSiParar = remember { mutableStateOf(false) }

    // Portrait and undefined orientations both count as vertical.
    val horizontal = LocalConfiguration.current.orientation == Configuration.ORIENTATION_LANDSCAPE

    // La posición se resuelve de nuevo en cada cambio de orientación; sin una
    // guardada se usa la de por defecto.
    val posicion = remember(horizontal) {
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
        ContenidoDeLaPantalla(
            modelo, acciones, horizontal, posicion, guardarPosicion, contenidoDeLaPrevia, preguntandoSiParar,
        )
    }
}

/** Ancho a partir del cual el estudio se reparte en dos columnas. */
private val ANCHO_DE_LAS_DOS_COLUMNAS = 600.dp

/** Separación de la barra de arriba. */
private val BarraDeArribaSeparacion = Espacio.xxxl

// Contenido de la pantalla del estudio: pinza de zoom, barra de arriba, chip de
// depuración, pie de controles, diálogo de parada y repetición.
@Composable
private fun BoxWithConstraintsScope.ContenidoDeLaPantalla(
    modelo: ModeloEstudio,
    acciones: AccionesDeEstudio,
    horizontal: Boolean,
    posicion: MutableState<PosicionDelPanel>,
    guardarPosicion: (Boolean, PosicionDelPanel) -> Unit,
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)?,
    preguntandoSiParar: MutableState<Boolean>,
) {
    // Tamaño de la pantalla en píxeles, según las restricciones de la caja.
    val pantalla = IntSize(constraints.maxWidth, constraints.maxHeight)
    // Capa de la pinza para el zoom, solo si el equipo lo ofrece.
    if (modelo.estado.zoom.ofrecido) {
        // Placed first so it lies beneath the other controls, which receive touches before the
        // pinch layer.
        CapaDeLaPinza(
            zoom = modelo.estado.zoom,
            alPedirZoom = acciones.alFijarZoom,
            modificador = Modifier.fillMaxSize(),
        )
    }
    // Marcador al aire: solo emitiendo.
    if (modelo.estado.emitiendo) {
        BarraDeArriba(
            estado = modelo.estado,
            sinRed = modelo.sinRed,
            modificador = Modifier
                .align(Alignment.TopStart)
                .padding(
                    start = if (horizontal) Espacio.lg else Espacio.md,
                    top = if (horizontal) Espacio.lg else BarraDeArribaSeparacion,
                    end = if (horizontal) Espacio.lg else Espacio.md,
                ),
        )
    }
    // Chip de la fuente de archivo al aire (solo depuración).
    if (BuildConfig.DEBUG) {
        // Landscape pins the chip bottom-left; portrait centres it vertically on the left edge.
        ChipDeFuenteDeArchivo(
            alAire = modelo.fuenteDeArchivoAlAire,
            alTocar = acciones.alAlternarFuenteDeArchivo,
            modificador = if (horizontal) {
                Modifier
                    .align(Alignment.BottomStart)
                    .padding(
                        start = Espacio.lg,
                        bottom = Espacio.md,
                    )
            } else {
                Modifier
                    .align(Alignment.CenterStart)
                    .padding(start = Espacio.md)
            },
        )
    }
    // Reading the state here makes this content recompose when the panel moves, and the footer
    // gets only the plain value.
    val panel = posicion.value
    PieDeControles(
        modelo = modelo,
        acciones = acciones,
        horizontal = horizontal,
        pantalla = pantalla,
        posicion = panel,
        alMoverPanel = remember(posicion) {
            { nueva: PosicionDelPanel -> posicion.value = nueva }
        },
        alSoltarPanel = remember(guardarPosicion, horizontal, posicion) {
            { guardarPosicion(horizontal, posicion.value) }
        },
        alSumarGol = acciones.alSumarGol,
        alPedirParar = remember { { preguntandoSiParar.value = true } },
        modificador = Modifier.align(Alignment.BottomCenter),
    )
    // Confirmación de fin de emisión.
    if (preguntandoSiParar.value) {
        DialogoDeParada(
            alParar = remember(acciones) {
                {
                    // The flag is cleared before the stop action runs, so the dialog closes
                    // whatever that action does.
                    preguntandoSiParar.value = false
                    acciones.alPararLaEmision()
                }
            },
            alSeguir = remember { { preguntandoSiParar.value = false } },
        )
    }
    // Called last so the replay is drawn above every other layer in the box.
    RepeticionEnLaPantalla(
        estado = modelo.estado.repeticion,
        tramos = modelo.estado.tramosDeLaPrevia,
        acciones = acciones,
        contenido = contenidoDeLaPrevia,
    )
}

/**
 * Muestra la hoja de repetición sobre la pantalla de estudio, con un velo detrás que recibe los toques.
 * Mientras la hoja sale, se sigue pintando la última que se mostró. [contenido] es el slot del campo.
 */
@Composable
private fun BoxScope.RepeticionEnLaPantalla(
    estado: EstadoDeLaRepeticion?,
    tramos: List<TramoDeLaPrevia>,
    acciones: AccionesDeEstudio,
    contenido: (@Composable BoxScope.() -> Unit)?,
) {
    // Última hoja mostrada: la animación de salida la sigue pintando cuando [estado] ya es null.
    var ultimaHoja by remember { mutableStateOf<EstadoDeLaRepeticion?>(null) }
    // While the sheet leaves, estado is already null, so this falls back to the last sheet shown.
    // Before any sheet has been shown both are null and nothing is drawn.
    val destino = estado ?: ultimaHoja
    // [SideEffect] guarda la hoja después de componer, nunca desde la composición.
    SideEffect { estado?.let { ultimaHoja = it } }

    // Fade and slide share the same 220 ms length so they end together. The slide lambda returns
    // the full height, so the sheet enters from, and leaves to, just below its own bottom edge.
    AnimatedVisibility(
        visible = estado != null,
        modifier = Modifier.fillMaxSize(),
        enter =
            fadeIn(tween(DURACION_DE_LA_HOJA, easing = ENTRA_LA_HOJA)) +
                slideInVertically(tween(DURACION_DE_LA_HOJA, easing = ENTRA_LA_HOJA)) { it },
        exit =
            fadeOut(tween(DURACION_DE_LA_HOJA, easing = SALE_LA_HOJA)) +
                slideOutVertically(tween(DURACION_DE_LA_HOJA, easing = SALE_LA_HOJA)) { it },
    ) {
        // During the exit this is the stale last sheet, not the current estado.
        destino?.let { repeticion ->
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
                // Velo detrás de la hoja: recibe los toques para que no lleguen a lo de detrás.
                Box(
                    modifier =
                        Modifier
                            .fillMaxSize()
                            .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
                            .pointerInput(Unit) {
                                // Any tap on the veil closes the sheet through the same callback
                                // the sheet itself uses to close.
                                detectTapGestures(onTap = { acciones.alCerrarLaRepeticion() })
                            },
                )

                // La hoja va anclada abajo.
                Box(
                    modifier = Modifier.fillMaxSize(),
                    contentAlignment = Alignment.BottomCenter,
                ) {
                    Box(
                        modifier = Modifier.fillMaxSize(),
                        contentAlignment = Alignment.BottomCenter,
                    ) {
                        HojaDeRepeticion(
                            estado = repeticion,
                            alCambiar = acciones.alCambiarLaRepeticion,
                            alCancelar = acciones.alCerrarLaRepeticion,
                            alEmitir = acciones.alEmitirLaRepeticion,
                            alActualizar = acciones.alActualizarLaRepeticion,
                            tramosDeLaPrevia = tramos,
                            contenidoDeLaPrevia = contenido,
                        )
                    }
                }
            }
        }
    }
}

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
        pantalla.width.toFloat(),
        pantalla.height.toFloat(),
        tamanoDelPanel.width.toFloat(),
        tamanoDelPanel.height.toFloat(),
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
        val volverPorDefecto = { RegresoAlArmado.abrirSegunSiHayAlAire(context, modelo) }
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
                    // The base stays where the drag began and the handle reports the total travel
                    // since then, so the panel follows the finger.
                    alMoverPanel(
                        fraccionDe(
                            Punto(baseDelArrastre.x + desplazamiento.x, baseDelArrastre.y + desplazamiento.y),
                            ajuste,
                        ),
                    )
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

/** Duraciones y curvas del despliegue de una fila del panel: entra desplegándose y sale recogiéndose. */
private const val DURACION_ENTRADA = 200

/**
 * Leaving is shorter than entering.
 */
private const val DURACION_SALIDA = 150
private const val FRACCION_DE_DESLIZADO = 4

/** El tamaño medido del panel. */
private var MutableState<IntSize>.tamanoDelPanel: IntSize
    get() = this.value
    set(tamaño) {
        this.value = tamaño
    }

/** El punto de anclaje del panel. */
private var MutableState<Offset>.anclaDelPanel: Offset
    get() = this.value
    set(ancla) {
        this.value = ancla
    }

/** Si el ancla del panel ya fue medida. */
private var MutableState<Boolean>.anclaMedida: Boolean
    get() = this.value
    set(medida) {
        this.value = medida
    }

/** El corrimiento actual del panel. */
private var MutableState<IntOffset>.corrimiento: IntOffset
    get() = this.value
    set(destino) {
        this.value = destino
    }

/** Donde estaba el panel cuando empezó el arrastre. */
private var MutableState<Punto>.baseDelArrastre: Punto
    get() = this.value
    set(base) {
        this.value = base
    }

private var MutableState<Boolean>.arrastrando: Boolean
    get() = this.value
    set(verdad) {
        this.value = verdad
    }

/** Lleva el corrimiento al destino solo si cambió. */
private fun aplicarCorrimiento(
    destino: IntOffset,
    corrimiento: MutableState<IntOffset>,
) {
    // Writes only when the value differs.
    if (destino != corrimiento.corrimiento) {
        corrimiento.corrimiento = destino
    }
}

private fun RegresoAlArmado.abrirSegunSiHayAlAire(
    contexto: Context,
    modelo: ModeloEstudio,
) {
    // An empty list of outputs counts as nothing on air.
    val hayAlAire = modelo.estado.salidas.any { it.estado == EstadoConexion.AL_AIRE }
    abrir(contexto, hayAlAire)
}

/**
 * Arrastra el panel con el dedo: a la posición donde estaba al empezar
 * se le suma el desplazamiento total del dedo desde ahí.
 */
private fun moverPanelArrastrado(
    alMoverPanel: (PosicionDelPanel) -> Unit,
    ajuste: EncajeDelPanel,
    baseDelArrastre: MutableState<Punto>,
    total: androidx.compose.ui.geometry.Offset,
) {
    // Position is base plus total finger travel since the drag began, not per-event deltas. For
    // example, base (100, 50) and total (20, −10) give (120, 40), which goes through fraccionDe
    // with the panel's fit.
    alMoverPanel(
        fraccionDe(
            Punto(baseDelArrastre.baseDelArrastre.x + total.x, baseDelArrastre.baseDelArrastre.y + total.y),
            ajuste,
        ),
    )
}

private fun soltarPanelArrastrado(
    alSoltarPanel: () -> Unit,
    arrastrando: MutableState<Boolean>,
) {
    // The flag is cleared before the callback, so repeated releases call alSoltarPanel only once
    // per drag.
    if (arrastrando.arrastrando) {
        arrastrando.arrastrando = false
        alSoltarPanel()
    }
}

/**
 * Arma o desarma una fila del panel con la misma cadencia:
 * aparece desplegándose y se va recogiéndose.
 */
@Composable
private fun Despliegue(
    visible: Boolean,
    contenido: @Composable () -> Unit,
) {
    // Arranca asentada: lo ya visible al componerse no anima, y solo los
    // cambios posteriores despliegan o recogen.
    val visibilidad = remember { MutableTransitionState(visible) }
    // Assigned on every recomposition; the remembered transition state only animates when this
    // value actually changes.
    visibilidad.targetState = visible

    AnimatedVisibility(
        visibleState = visibilidad,
        enter =
            fadeIn(tween(DURACION_ENTRADA, easing = ENTRA_LA_FILA)) +
                slideInVertically(tween(DURACION_ENTRADA, easing = ENTRA_LA_FILA)) { alto ->
                    -alto / FRACCION_DE_DESLIZADO
                } +
                expandVertically(
                    animationSpec = tween(DURACION_ENTRADA, easing = ENTRA_LA_FILA),
                    expandFrom = Alignment.Top,
                ),
        exit =
            fadeOut(tween(DURACION_SALIDA, easing = SALE_LA_FILA)) +
                slideOutVertically(tween(DURACION_SALIDA, easing = SALE_LA_FILA)) { alto ->
                    -alto / FRACCION_DE_DESLIZADO
                } +
                shrinkVertically(
                    animationSpec = tween(DURACION_SALIDA, easing = SALE_LA_FILA),
                    shrinkTowards = Alignment.Top,
                ),
    ) {
        // Mientras no esté asentada (entrando o saliendo), la fila no recibe toques.
        val enReposo = visibilidad.currentState && visibilidad.isIdle
        Box(
            Modifier
                .clipToBounds()
                .then(if (enReposo) Modifier else Modifier.sinToques()),
            contentAlignment = Alignment.TopStart,
        ) {
            contenido()
        }
    }
}

/** Modificador que se traga los toques: los consume todos sin hacer nada con ellos. */
private fun Modifier.sinToques(): Modifier =
    pointerInput(Unit) {
        while (true) {
            awaitPointerEventScope {
                // Consumes every change in the Initial pass, before the row's content sees it, so
                // nothing inside reacts while the row is entering or leaving. The loop never ends
                // on its own; it stops only when the modifier leaves the composition.
                awaitPointerEvent(PointerEventPass.Initial).changes.forEach { it.consume() }
            }
        }
    }

/**
 * Recibe el gesto de pinza por encima del contenido con [gestoDeLaPinza]. Con un
 * solo dedo no consume ningún cambio de puntero, así que los toques siguen
 * llegando a lo que está debajo.
 */
@Composable
private fun CapaDeLaPinza(
    zoom: ZoomDelEquipo,
    alPedirZoom: (Float) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Estas referencias nunca cambian de identidad: la corrutina pointerInput
    // capta este gesto una sola vez y lee siempre el valor más nuevo a través de ellas.
    val ultimoZoom = rememberUpdatedState(zoom)
    val pedirZoom = rememberUpdatedState(alPedirZoom)
    Box(
        modificador.pointerInput(Unit) {
            // Con un solo dedo no hay zoom: el gesto lo siguen viendo y
            // consumiendo quienes están debajo con sus toques normales.
            awaitEachGesture { gestoDeLaPinza(ultimoZoom, pedirZoom) }
        },
    )
}

/**
 * Zoom actual de la capa de la pinza, leído del delegado en el momento de uso y no una sola vez
 * al montar.
 */
internal fun capaDeLaPinzaUltimoZoom(
    ultimoZoomDelegate: State<ZoomDelEquipo>,
): ZoomDelEquipo = ultimoZoomDelegate.value

/**
 * El modo de PEDIR un zoom, leído del delegado en el momento de la pinza.
 */
internal fun capaDeLaPinzaPedirZoom(pedirZoomDelegate: State<(Float) -> Unit>): (Float) -> Unit =
    pedirZoomDelegate.value

/**
 * ¿Vale la pena MANDAR un pedido de zoom? Sí cuando la diferencia llega al 1% del mayor de los
 * dos valores (en valor absoluto).
 */
internal fun seMovioLoSuficiente(pedido: Float, ultimo: Float): Boolean {
    // When both values are 0 the threshold is 0, so this returns true. Example: last 2.0 and
    // request 2.01 gives 0.01 < 0.0201, false; 2.03 gives true.
    return kotlin.math.abs(pedido - ultimo) >= maxOf(kotlin.math.abs(pedido), kotlin.math.abs(ultimo)) * PASO_MINIMO_DEL_GESTO
}

@Composable
private fun PanelDeControles(
    estado: EstadoEstudio,
    faltaPermiso: Boolean,
    acciones: AccionesDeEstudio,
    escenasAbiertas: Boolean,
    zoomAbierto: Boolean,
    alElegirEscena: (Escena) -> Unit,
    alSumarGol: (Lado) -> Unit,
    alPedirParar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // La distribución del panel cambia según el ancho disponible: dos columnas o una sola.
    BoxWithConstraints(
        modifier = modificador
            .fillMaxWidth()
            .testTag(ETIQUETA_DEL_PANEL)
            .cromo(
                forma = MaterialTheme.shapes.large,
                fondo = MaterialTheme.extra.studioPanel,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .padding(Espacio.sm),
    ) {
        // maxWidth is measured inside the Espacio.sm padding, so the threshold is compared against
        // the content width. At exactly ANCHO_DE_LAS_DOS_COLUMNAS the panel already uses two
        // columns.
        val enColumnas = maxWidth >= ANCHO_DE_LAS_DOS_COLUMNAS

        if (enColumnas) {
            // IntrinsicSize.Min makes the row only as tall as its tallest column. The divider's
            // fillMaxHeight then matches that height instead of stretching to the parent's
            // maximum.
            Row(
                modifier = Modifier.fillMaxWidth().height(IntrinsicSize.Min),
                horizontalArrangement = Arrangement.spacedBy(Espacio.md),
                verticalAlignment = Alignment.Top,
            ) {
                // Both columns use weight(1f), so they split equally whatever width is left after
                // the divider and the two gaps.
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The clock gap is passed only here; the single-column layout uses the
                    // section's default.
                    SeccionDelMarcador(estado, acciones, alSumarGol, huecoDelReloj = Espacio.sm)
                }
                Box(
                    modifier = Modifier
                        .width(Trazo.fino)
                        .fillMaxHeight()
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
                Column(
                    modifier = Modifier.weight(1f),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    SeccionDeLaEmision(
                        estado, faltaPermiso, acciones, escenasAbiertas, zoomAbierto,
                        alElegirEscena, alPedirParar,
                    )
                }
            }
        } else {
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                SeccionDelMarcador(estado, acciones, alSumarGol)
                // Padding comes before height and background, so the line stays Trazo.fino thick
                // and the vertical gap around it stays unpainted.
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = Espacio.sm)
                        .height(Trazo.fino)
                        .background(MaterialTheme.colorScheme.outlineVariant),
                )
                SeccionDeLaEmision(
                    estado, faltaPermiso, acciones, escenasAbiertas, zoomAbierto,
                    alElegirEscena, alPedirParar,
                )
            }
        }
    }
}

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
            escenaActiva = estado.escenaActiva,
            alElegir = alElegirEscena,
            modificador = Modifier.padding(bottom = Espacio.sm),
        )
    }
    Despliegue(zoomAbierto) {
        BloqueDeZoom(
            zoom = estado.zoom,
            alCambiarLaBarra = acciones.alFijarZoom,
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
        alCorrerODetener = acciones.alCorrerODetenerElReloj,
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
            alAbrirLaRepeticion = acciones.alAbrirLaRepeticion,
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
            goles = estado.marcador1,
            nombreSumar = stringResource(R.string.cd_gol_local, estado.equipo1),
            nombreRestar = stringResource(R.string.cd_restar_gol, estado.equipo1),
            alSumar = { alSumarGol(Lado.UNO) },
            alRestar = { acciones.alRestarGol(Lado.UNO) },
            modificador = Modifier.weight(1f),
        )
        // Team 2 is `Lado.DOS`, with the away-goal label.
        TarjetaDeEquipo(
            nombre = estado.equipo2,
            goles = estado.marcador2,
            nombreSumar = stringResource(R.string.cd_gol_visitante, estado.equipo2),
            nombreRestar = stringResource(R.string.cd_restar_gol, estado.equipo2),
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
            nombre = stringResource(R.string.escena_pildora_cambiar),
            alTocar = acciones.alAlternarPanelDeEscenas,
        )
        // `habilitado` and the label both follow `estado.emitiendo`, so they switch together when
        // going on or off air.
        BotonDeGirar(
            nombre = stringResource(
                // En el aire ya no se puede girar; la etiqueta lo dice.
                if (estado.emitiendo) R.string.cd_orientacion_al_aire else R.string.cd_orientacion
            ),
            habilitado = !estado.emitiendo,
            alTocar = acciones.alCambiarOrientacion,
        )
        // Solo si la cámara ofrece zoom.
        if (estado.zoom.ofrecido) {
            // `abierto` mirrors `zoomAbierto`, the same flag that picks the open or close label.
            BotonDeZoom(
                nombre = stringResource(
                    if (zoomAbierto) R.string.cd_zoom_cerrar else R.string.cd_zoom_abrir
                ),
                abierto = zoomAbierto,
                // Tap para abrir, tap de nuevo para cerrar.
                alTocar = acciones.alAlternarZoom,
            )
        }
        BotonDeMicro(
            nombre = stringResource(
                if (estado.microSilenciado) R.string.btn_micro_activar
                else R.string.btn_micro_silenciar
            ),
            silenciado = estado.microSilenciado,
            alTocar = acciones.alAlternarMicro,
        )
        // El botón principal ocupa el resto del ancho: emitir o parar, y la etiqueta lo dice.
        if (estado.emitiendo) {
            // Stop is the one action that goes through `alPedirParar` instead of `acciones`, so
            // the caller decides what happens before stopping. `habilitado` is fixed at true, so a
            // missing permission never blocks stopping.
            BotonDeEmision(
                texto = stringResource(R.string.studio_parar),
                nombre = stringResource(R.string.studio_parar),
                habilitado = true,
                alTocar = alPedirParar,
                modificador = Modifier.weight(1f),
                secundaria = true,
            )
        } else {
            // Going live is disabled only by `faltaPermiso`. Being off air is already implied by
            // this branch.
            BotonDeEmision(
                texto = stringResource(R.string.studio_go_live),
                nombre = stringResource(R.string.studio_go_live),
                // Sin permiso no se puede salir al aire.
                habilitado = !faltaPermiso,
                alTocar = acciones.alPublicar,
                modificador = Modifier.weight(1f),
                secundaria = false,
            )
        }
    }
}

/**
 * La barra de arriba: una píldora si se cae la red, y un chip por cada
 * salida con su nombre y su estado de conexión. Si además hay una salida
 * con dirección web, se ofrece abrirla.
 */
@Composable
private fun BarraDeArriba(
    estado: EstadoEstudio,
    sinRed: Boolean,
    modificador: Modifier = Modifier,
) {
    Column(
        modifier = modificador,
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
        horizontalAlignment = Alignment.Start,
    ) {
        if (sinRed) {
            PildoraDeSinRed(stringResource(R.string.studio_reconnecting))
        }
        // Un chip por destino.
        if (estado.salidas.isNotEmpty()) {
            Row(
                horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
                verticalAlignment = Alignment.Top,
            ) {
                estado.salidas.forEach { salida ->
                    ChipDeDestino(
                        nombre = salida.nombre,
                        estado = salida.estado,
                    )
                }
            }
        }
        // "Abrir la publicación": el primer enlace de una salida que parezca
        // una dirección web.
        val direccionPublica = estado.salidas
            .mapNotNull { it.enlace }
            .firstOrNull { AperturaDelNavegador.pareceUnaDireccion(it) }
        // There is at most one open chip. Outputs without a link, or whose link doesn't look like
        // an address, are skipped.
        if (direccionPublica != null) {
            ChipDeAbrirLaPublicacion(enlace = direccionPublica)
        }
    }
}

/**
 * Elige qué aviso mostrar cuando hay algo que NO está pasando. Más de un
 * aviso puede ser verdad a la vez (sin cámara Y sin red), y no hace falta
 * mostrarlos todos a la vez: se muestra el de mayor prioridad.
 */

@Composable
private fun avisoDe(modelo: ModeloEstudio): Aviso? {
    val estado = modelo.estado
    val terminada = estado.publicacionesTerminadas.firstOrNull()
    // Only the first output without a connection is named, even if several are down.
    val caido = estado.salidas.firstOrNull { it.estado == EstadoConexion.SIN_CONEXION }
    val mensaje = estado.mensaje
    // The order of the branches is the priority. The first true condition wins, so a missing
    // camera permission hides being offline, and a down destination only shows when nothing above
    // it applies.
    return when {
        modelo.faltaPermisoDeCamara -> Aviso(
            texto = stringResource(R.string.studio_camera_permission),
            boton = stringResource(R.string.action_grant_permission),
        )
        modelo.sinRed -> Aviso(texto = stringResource(R.string.studio_offline))
        // A finished publication is announced only while not streaming, and only the first entry
        // of publicacionesTerminadas is named. This notice carries the action of going back to
        // setup.
        !estado.emitiendo && terminada != null -> Aviso(
            texto = stringResource(R.string.estudio_publicacion_terminada, terminada),
            boton = stringResource(R.string.estudio_volver_al_armado),
            accion = AccionDelAviso.VOLVER_AL_ARMADO,
        )
        caido != null -> Aviso(
            texto = stringResource(R.string.studio_destination_down, caido.nombre),
        )
        // The message is shown as it is, not through a string resource.
        mensaje != null -> Aviso(texto = mensaje)
        else -> null
    }
}
