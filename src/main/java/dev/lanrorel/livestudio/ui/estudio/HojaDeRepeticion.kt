/*
 * Builds a controlled Compose sheet for choosing a fragment of recorded material to broadcast: a
 * 16:9 preview, transport buttons, a band with a draggable fragment and head, duration chips, and
 * cancel and emit buttons. The caller owns the state. Every edit goes back through a callback, and
 * the sheet only keeps a local head that the preview player advances while playback runs.
 * CuadroDeLaPrevia turns the state into a request, hands it to ReproductorDeLaPrevia, and takes
 * back frames, heads and loop ends, ignoring those from requests that are no longer current. A
 * watchdog coroutine watches how long it has been since the last sign of progress and asks
 * VigiaDeLaMarcha whether to flag a wait, retry the request or pause. The layout is side by side
 * when the width exceeds the height and stacked otherwise.
 */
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
import android.graphics.Bitmap
import android.os.SystemClock
import android.util.Log
import androidx.compose.animation.core.LinearEasing
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableLongState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.rotate
import androidx.compose.ui.draw.scale
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.times
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.Radio
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

/**
 * Log tag used by the watchdog's retry and pause warnings and by the stale-frame notice in
 * alLlegarCuadro.
 */
private const val TAG = "PreviaDelFragmento"

/** Pesos y proporciones del layout de la hoja. */
private const val PESO_DE_LA_PREVIA = 365f
/**
 * In landscape the preview column gets 365 parts of the row and the controls column 446, out of
 * 811 in all.
 */
private const val PESO_DE_LOS_CONTROLES = 446f
/**
 * Cancel and emit add up to 1, so a 300 dp row left after spacing gives cancel about 116 dp and
 * emit about 184 dp.
 */
private const val PESO_DE_CANCELAR = 0.387f
private const val PESO_DE_EMITIR = 0.613f
/**
 * CuadroDeLaPrevia divides the preview width by this ratio to get the pixel height of the frame it
 * asks for. It is the same ratio RelacionPrevia gives the visible box, so the requested frame
 * matches the box.
 */
private const val PROPORCION_DE_LA_PREVIA = 16f / 9f
/**
 * Equals PESO_DE_LA_PREVIA divided by the sum of both weights, so the landscape preview width
 * follows the width its weighted column actually receives.
 */
private const val FRACCION_DE_LA_PREVIA = 0.45006165f

/** Duraciones que se pueden escoger para el fragmento. */
private val DURACIONES_EN_SEGUNDOS = listOf(10, 15, 25, 35, 45)

/** Distancia a la cabeza dentro de la cual un toque la sujeta. */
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
    // Start of the current run of playback. It feeds the frozen request in CuadroDeLaPrevia and,
    // unlike cabezaLocal, does not follow the head the player delivers frame by frame.
    val arranqueMs = remember { mutableStateOf(estado.cabezaMs) }

    // Cuando el estado que llega de fuera cambia, resincronizamos la cabeza y el arranque a ese
    // valor.
    LaunchedEffect(estado.cabezaMs, estado.reproduciendo, estado.vuelta, estado.fragmento) {
        // The effect restarts when the head, the play flag, vuelta or the fragment change, so an
        // outside edit replaces whatever head the player advanced locally. Because effects run
        // after composition, a playing sheet still draws the old local head for that one pass.
        cabezaLocal.longValue = estado.cabezaMs
        // Resetting the start as well makes the start value given to PosicionDeLaPrevia match the
        // outside head.
        arranqueMs.value = estado.cabezaMs
    }

    // Cuenta los cambios hechos por gesto.
    val saltos = remember { mutableIntStateOf(0) }

    // Cambio por gesto: instala la cabeza nueva y propaga al padre.
    val alCambiarPorGesto = remember(alCambiar) {
        { nuevo: EstadoDeLaRepeticion ->
            arranqueMs.value = nuevo.cabezaMs
            // The start and the local head jump to the gesture's head before the parent answers,
            // so the preview does not keep showing the old position in between.
            cabezaLocal.longValue = nuevo.cabezaMs
            // Bumping saltos changes a key of the request cache in CuadroDeLaPrevia, which forces
            // a fresh request even when every other key is unchanged.
            saltos.intValue += 1
            // The parent commits the change, and the resync effect above then brings both heads in
            // line with what it sends back.
            alCambiar(nuevo)
        }
    }

    // Si hay un arrastre en curso.
    val arrastrando = remember { mutableStateOf(false) }
    // Remembered with no keys, so the drag callback handed to the band keeps one identity across
    // recompositions.
    val onArrastrarPrevia = remember { { it: Boolean -> arrastrando.value = it } }

    // La cabeza local solo cuenta mientras se reproduce; si está quieto, manda la del estado.
    val localEfectiva = if (estado.reproduciendo) cabezaLocal.longValue else estado.cabezaMs
    // The copy is made only when the two heads differ, so in the common case the children receive
    // the very instance that was passed in.
    val estadoEfectivo =
        if (localEfectiva != estado.cabezaMs) estado.copy(cabezaMs = localEfectiva) else estado

    // BoxWithConstraints exposes maxWidth and maxHeight, which ContenidoDeLaHoja compares to
    // choose the layout.
    BoxWithConstraints(modifier = Modifier.fillMaxWidth()) {
        // Preview, transport and band receive the effective state with the local head, while the
        // title, durations and actions receive the incoming state.
        ContenidoDeLaHoja(estado, estadoEfectivo, tramosDeLaPrevia, alCambiarPorGesto, contenidoDeLaPrevia, arranqueMs, saltos, arrastrando, cabezaLocal, localEfectiva, onArrastrarPrevia, alActualizar, alCambiar, alCancelar, alEmitir)
    }
}

// Content of the box that measures the available space: a side-by-side layout when the width
// exceeds the height, and a stacked layout otherwise.
@Composable
private fun BoxWithConstraintsScope.ContenidoDeLaHoja(
    estado: EstadoDeLaRepeticion,
    estadoEfectivo: EstadoDeLaRepeticion,
    tramosDeLaPrevia: List<TramoDeLaPrevia>,
    cambiarPorGesto: (EstadoDeLaRepeticion) -> Unit,
    contenidoDeLaPrevia: (@Composable BoxScope.() -> Unit)?,
    arranqueMs: MutableState<Long>,
    saltos: MutableIntState,
    arrastrando: MutableState<Boolean>,
    cabezaLocal: MutableLongState,
    cabezaEfectiva: Long,
    alArrastrar: (Boolean) -> Unit,
    alActualizar: () -> Unit,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alCancelar: () -> Unit,
    alEmitir: (Fragmento) -> Unit,
) {
    val ancho = maxWidth
    val alto = maxHeight
    // The test is strictly greater, so a square space gets the stacked layout.
    val apaisado = ancho > alto
    // Container shared by both layouts. Its start and end padding of Espacio.md is what anchoUtil
    // subtracts.
    val caja = Modifier
        .fillMaxWidth()
        .cromo(MaterialTheme.shapes.large, Cromo.pieza)
        // Absorbs taps so they don't reach whatever lies behind the sheet.
        .pointerInput(Unit) { detectTapGestures { } }
        .padding(
            start = Espacio.md,
            top = Espacio.arribaDeLaHoja,
            end = Espacio.md,
            bottom = Espacio.lg,
        )
    // Width inside the container's side padding. For example, a 400 dp sheet leaves 400 dp minus
    // two Espacio.md.
    val anchoUtil = ancho - 2 * Espacio.md

    // Landscape puts the title on top, then a row with the preview and transport on one side and
    // the scrollable controls on the other.
    if (apaisado) {
        Column(caja, verticalArrangement = Arrangement.spacedBy(Espacio.md)) {
            RotuloDeLaHoja(estado)
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.lg),
            ) {
                // The weights split the row width left after the Espacio.lg gap. If that remainder
                // is 811 dp, the preview column gets 365 dp, the same width the preview itself is
                // given.
                Column(
                    Modifier.weight(PESO_DE_LA_PREVIA),
                    verticalArrangement = Arrangement.spacedBy(Espacio.sm),
                ) {
                    // The preview gets the same share of the width as its column weight (365 / 811).
                    Previa(
                        estadoEfectivo,
                        tramosDeLaPrevia,
                        (anchoUtil - Espacio.lg) * FRACCION_DE_LA_PREVIA,
                        arranqueMs.value,
                        saltos.intValue,
                        arrastrando.value,
                        cambiarPorGesto,
                        { cabeza -> cabezaLocal.longValue = cabeza },
                        contenidoDeLaPrevia,
                    )
                    // The transport buttons edit the effective state, so stepping while playing
                    // starts from the head currently on screen.
                    Transporte(estadoEfectivo, cambiarPorGesto)
                }
                // The controls column scrolls, so the band, durations and actions can be taller
                // than the height available beside the preview.
                Column(
                    Modifier
                        .weight(PESO_DE_LOS_CONTROLES)
                        .verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Espacio.md),
                ) {
                    Banda(
                        estadoEfectivo,
                        cabezaEfectiva,
                        cambiarPorGesto,
                        alArrastrar,
                        {
                            // Before asking for an update, the locally advanced head is committed
                            // upstream. The parent therefore holds the visible position when
                            // alActualizar runs. This uses the plain alCambiar, so saltos does not
                            // change.
                            alCambiar(estadoEfectivo)
                            alActualizar()
                        },
                    )
                    // Durations and actions read the incoming state, not the one carrying the
                    // local head.
                    Duraciones(estado, cambiarPorGesto)
                    Acciones(estado, alCancelar, alEmitir)
                }
            }
        }
    } else {
        // In portrait everything is stacked, and the preview spans the whole usable width.
        Column(caja, verticalArrangement = Arrangement.spacedBy(Espacio.md)) {
            RotuloDeLaHoja(estado)
            Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                // Here the preview is as wide as anchoUtil, so a 320 dp usable width gives a 180
                // dp tall box.
                Previa(
                    estadoEfectivo,
                    tramosDeLaPrevia,
                    anchoUtil,
                    arranqueMs.value,
                    saltos.intValue,
                    arrastrando.value,
                    cambiarPorGesto,
                    { cabeza -> cabezaLocal.longValue = cabeza },
                    contenidoDeLaPrevia,
                )
                Transporte(estadoEfectivo, cambiarPorGesto)
            }
            Banda(
                estadoEfectivo,
                cabezaEfectiva,
                cambiarPorGesto,
                alArrastrar,
                {
                    // Same commit-then-update order as in landscape: the visible head reaches the
                    // parent before the update is requested.
                    alCambiar(estadoEfectivo)
                    alActualizar()
                },
            )
            Duraciones(estado, cambiarPorGesto)
            Acciones(estado, alCancelar, alEmitir)
        }
    }
}

// Draws the title row of the repetition sheet.
@Composable
private fun RotuloDeLaHoja(estado: EstadoDeLaRepeticion) {
  // SpaceBetween puts the title at the start and the chosen length at the end of the row.
  Row(
      Modifier.fillMaxWidth(),
      horizontalArrangement = Arrangement.SpaceBetween,
      verticalAlignment = Alignment.CenterVertically,
  ) {
    Text(
        stringResource(R.string.repeticion_titulo).uppercase(),
        style = Tipo.etiquetaEnMayusculas,
        color = MaterialTheme.colorScheme.onSurface,
    )
    // The length goes through textoDeTiempo, which drops partial seconds, so a 14900 ms fragment
    // is shown as 14 seconds.
    Text(
        stringResource(
            R.string.repeticion_fragmento_elegido,
            textoDeTiempo(estado.fragmento.largoMs),
        ),
        style = Tipo.chipDeEstado,
        color = MaterialTheme.colorScheme.onSurface,
        maxLines = 1,
    )
  }
}

/**
 * Draws the 16:9 preview box of the given width. A tap toggles playback. Inside is either the
 * caller's content or the player-fed frame, and two overlay chips show the label and the elapsed
 * time.
 */
@Composable
private fun Previa(
    estado: EstadoDeLaRepeticion,
    tramos: List<TramoDeLaPrevia>,
    ancho: Dp,
    arranqueMs: Long,
    saltos: Int,
    arrastrando: Boolean,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alEntregarLaCabeza: (Long) -> Unit,
    contenido: (@Composable BoxScope.() -> Unit)?,
) {
    // The accessibility label names the action a tap will perform: pause while playing, play while
    // paused.
    val nombreDelToque = stringResource(
        if (estado.reproduciendo) R.string.cd_repeticion_previa_pausar
        else R.string.cd_repeticion_previa_reproducir
    )
    // Lo marca el cuadro de la previa mientras espera; entonces el chip muestra el giro.
    val esperando = remember { mutableStateOf(false) }
    Box(
        modifier = Modifier.fillMaxWidth(),
        contentAlignment = Alignment.Center,
    ) {
        // The height is the width divided by 16/9, so a 320 dp box is 180 dp tall.
        Box(
            modifier = Modifier
                .width(ancho)
                .height(ancho / RelacionPrevia)
                .cromo(MaterialTheme.shapes.medium, Cromo.hundido, MaterialTheme.colorScheme.outlineVariant)
                .clickable { alCambiar(estado.alAlternarReproduccion()) }
                .semantics(mergeDescendants = true) {
                    // Descendants are merged, so a screen reader meets the whole preview as one
                    // button with this label.
                    role = Role.Button
                    contentDescription = nombreDelToque
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Caller content replaces CuadroDeLaPrevia entirely. In that case no player runs,
            // nothing ever sets esperando, and the chip never spins.
            if (contenido != null) contenido() else CuadroDeLaPrevia(
                estado = estado,
                tramos = tramos,
                ancho = ancho,
                arranqueMs = arranqueMs,
                saltos = saltos,
                arrastrando = arrastrando,
                alCambiar = alCambiar,
                alEntregarLaCabeza = alEntregarLaCabeza,
                alEsperar = { esperando.value = it },
            )
            // The chips come after the content in the Box, so they are drawn over the frame.
            Text(
                text = stringResource(R.string.repeticion_previa).uppercase(),
                modifier = Modifier
                    .align(Alignment.TopStart)
                    .padding(Espacio.md)
                    .background(Cromo.hundido.copy(alpha = 0.72f), MaterialTheme.shapes.small)
                    .padding(horizontal = Espacio.sm, vertical = Espacio.xs),
                color = MaterialTheme.colorScheme.onSurface,
                style = Tipo.etiquetaEnMayusculas,
            )
            // The time chip sits in the bottom end corner on a 72% opaque sunken background so it
            // stays readable over the frame.
            Row(
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(Espacio.md)
                    .background(Cromo.hundido.copy(alpha = 0.72f), MaterialTheme.shapes.small)
                    .padding(horizontal = Espacio.sm, vertical = Espacio.xs),
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The spinner replaces the elapsed time only while CuadroDeLaPrevia reports a wait
                // and the state is playing. A paused sheet always shows numbers.
                if (esperando.value && estado.reproduciendo) {
                    GiroDeLaEspera()
                    Text(
                        text = " / ${textoDeTiempo(estado.fragmento.largoMs)}",
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        style = Tipo.chipDeEstado,
                    )
                } else {
                    // Elapsed time counts from the fragment start and is clamped at zero. A head
                    // at 3000 with a start at 5000 shows 0 rather than a negative time.
                    Text(
                        text = textoDeTiempo((estado.cabezaMs - estado.fragmento.inicioMs).coerceAtLeast(0L)) +
                            " / " + textoDeTiempo(estado.fragmento.largoMs),
                        color = MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        style = Tipo.chipDeEstado,
                    )
                }
            }
        }
    }
}

/**
 * Same ratio as PROPORCION_DE_LA_PREVIA. The box height uses this one and the requested pixel
 * height uses the other.
 */
private const val RelacionPrevia = 16f / 9f

// Open arc that keeps turning while the sheet waits.
@Composable
private fun GiroDeLaEspera() {
    // The color is read during composition because the Canvas draw lambda cannot read
    // MaterialTheme.
    val color = MaterialTheme.colorScheme.onSurface
    val transicion = rememberInfiniteTransition(label = "espera")
    // Goes linearly from 0 to 360 every 800 ms and restarts, which gives a steady rotation with no
    // jump at the seam.
    val giro by transicion.animateFloat(
        initialValue = 0f,
        targetValue = 360f,
        animationSpec = infiniteRepeatable(animation = tween(800, easing = LinearEasing)),
        label = "giro",
    )
    // The whole canvas is rotated while the arc itself is always drawn at the same angles.
    Canvas(modifier = Modifier.size(Icono.chicoDelAire).rotate(giro)) {
        // Starting at -90 degrees puts the arc's start at the top. Sweeping 270 degrees leaves a
        // quarter open, which makes the turning visible.
        drawArc(
            color = color,
            startAngle = -90f,
            sweepAngle = 270f,
            useCenter = false,
            style = Stroke(width = Trazo.grueso.toPx()),
        )
    }
}

/**
 * Runs the preview player. It builds a request from the state, gives it to ReproductorDeLaPrevia,
 * and takes back frames, heads and loop ends. A watchdog coroutine decides through VigiaDeLaMarcha
 * whether to flag a wait, retry or pause when frames stop arriving.
 */
@Composable
private fun CuadroDeLaPrevia(
    estado: EstadoDeLaRepeticion,
    tramos: List<TramoDeLaPrevia>,
    ancho: Dp,
    arranqueMs: Long,
    saltos: Int,
    arrastrando: Boolean,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alEntregarLaCabeza: (Long) -> Unit,
    /** Avisa cuando la previa pasa a esperar cuadros o deja de esperarlos. */
    alEsperar: (Boolean) -> Unit = {},
) {
    val density = LocalDensity.current
    // Sizes are rounded to whole pixels because the request carries integer dimensions.
    val anchoPx = with(density) { ancho.roundToPx() }
    // Uses the same 16:9 ratio as the visible box, so at density 1 a 320 dp preview asks for 320
    // by 180 pixels.
    val altoPx = with(density) { (ancho / PROPORCION_DE_LA_PREVIA).roundToPx() }
    // Mientras reproduce sin arrastrar, el pedido queda congelado con el arranque de la marcha en la clave.
    val arranqueCabeza = PosicionDeLaPrevia.arranqueEnMarcha(estado, tramos, arranqueMs)
    // While playing and not dragging, remember keeps one request built from arranqueMs. Only a key
    // change rebuilds it. estado.cabezaMs is not a key, so the heads the player delivers do not
    // restart it.
    val pedido =
        remember(
            estado.reproduciendo,
            estado.fragmento.largoMs,
            estado.vuelta,
            tramos.size,
            arranqueCabeza,
            anchoPx,
            altoPx,
            arrastrando,
            saltos,
        ) {
            // The cache holds a request only in this case. Any other key combination stores null.
            if (estado.reproduciendo && !arrastrando) {
                PosicionDeLaPrevia.de(
                    estado,
                    tramos,
                    anchoPx,
                    altoPx,
                    arranqueMs,
                    salto = saltos,
                )
            } else {
                // When paused or dragging, the cached value is null, so the elvis builds a fresh
                // request from the current head on every recomposition, without a start value.
                null
            }
        } ?: PosicionDeLaPrevia.de(
            estado,
            tramos,
            anchoPx,
            altoPx,
            arrastrando = arrastrando,
            salto = saltos,
        )
    val ruta = pedido.ruta
    // The early return skips everything below. If the route later disappears, the player, its
    // disposal effect and the watchdog all leave composition.
    if (ruta == null) {
        // Sin ruta no hay cuadro: se pausa la reproducción.
        if (estado.reproduciendo) {
            // Keyed on reproduciendo, so the pause is sent once while the route is missing, not on
            // every recomposition.
            LaunchedEffect(estado.reproduciendo) { alCambiar(estado.copy(reproduciendo = false)) }
        }
        // The no-image message fills the box and replaces any frame.
        SinImagen(stringResource(R.string.repeticion_previa_sin_imagen))
        return
    }
    val posicionMs = pedido.posicionMs
    val finMs = pedido.finMs
    val anchoDeLaCajaPx = pedido.anchoDeLaCajaPx
    val altoDeLaCajaPx = pedido.altoDeLaCajaPx
    // Se reinicia con cada pedido distinto; el reproductor lo marca si no pudo abrir la imagen.
    val noSePudoAbrir =
        remember(ruta, posicionMs, finMs, anchoDeLaCajaPx, altoDeLaCajaPx) { mutableStateOf(false) }
    // The player is remembered only once, so its callback writes through this holder to reach the
    // flag of the current request rather than the first one.
    val noSePudoAbrirVigente = rememberUpdatedState(noSePudoAbrir)
    // Grados de rotación que informa el reproductor.
    val rotacion = remember { mutableStateOf(0) }
    // Último cuadro entregado por el reproductor.
    val cuadro = remember { mutableStateOf<ImageBitmap?>(null) }
    // The player callbacks and the watchdog outlive many recompositions, so they read the state,
    // the change callback and the request through these updated holders.
    val estadoVigente = rememberUpdatedState(estado)
    val cambiar = rememberUpdatedState(alCambiar)
    // El reproductor y el vigía duran el enganche entero; leen del vivo el estado que cambia.
    val pedidoVigente = rememberUpdatedState(pedido)
    // Plain arrays act as mutable cells shared by the callbacks and the watchdog. Writing them
    // never triggers recomposition. latido holds the uptime of the last sign of progress.
    val latido = remember { longArrayOf(SystemClock.uptimeMillis()) }
    // Último aviso de espera entregado, para avisar solo cuando cambia.
    val esperaAvisada = remember { booleanArrayOf(false) }
    val avisarLaEspera = rememberUpdatedState(alEsperar)
    // Retries made since the last progress. Frames, heads, loop ends, a pause and a change of
    // salto or vuelta set it back to zero.
    val reintentos = remember { intArrayOf(0) }
    // The request shown last, compared with the new one to decide whether retries restart.
    val pedidoAnterior = remember { arrayOfNulls<PedidoDeLaPrevia>(1) }
    val reproductor =
        remember {
            // The five callbacks, in order, report whether the image opened, the end of a loop, a
            // new head, a new frame and the rotation. Each one that deals with time also receives
            // the request it served, so stale ones can be told apart.
            ReproductorDeLaPrevia(
                { hayImagen -> noSePudoAbrirVigente.value.leerNoSePudoAbrir = !hayImagen },
                { pedidoEntregado ->
                    alTerminarVueltaDelPedido(
                        latido,
                        reintentos,
                        pedidoVigente,
                        estadoVigente,
                        cambiar,
                        pedidoEntregado,
                    )
                },
                { cabezaMs, pedidoEntregado ->
                    entregarCabeza(
                        latido,
                        reintentos,
                        alEntregarLaCabeza,
                        pedidoVigente,
                        estadoVigente,
                        cabezaMs,
                        pedidoEntregado,
                    )
                },
                { bitmap, cabezaMs, pedidoEntregado ->
                    alLlegarCuadro(
                        latido,
                        reintentos,
                        esperaAvisada,
                        alEntregarLaCabeza,
                        cuadro,
                        pedidoVigente,
                        avisarLaEspera,
                        bitmap,
                        cabezaMs,
                        pedidoEntregado,
                    )
                },
                { grados -> rotacion.value = grados },
            )
        }
    // The disposal is whatever SoltarLaPrevia returns. Since the player is remembered without
    // keys, it runs once, when this preview leaves composition.
    DisposableEffect(reproductor) { SoltarLaPrevia(reproductor) }
    // Relaunched whenever the request differs by equality, for example after each new saltos value
    // or a size change.
    LaunchedEffect(pedido) {
        // Un pedido nuevo reinicia el latido y se muestra.
        latido[0] = SystemClock.uptimeMillis()
        // Los reintentos vuelven a cero solo si cambia el salto o la vuelta.
        val anterior = pedidoAnterior[0]
        // Only a change of salto or vuelta clears the count. A request rebuilt for another reason,
        // such as a new size, keeps its retry count.
        if (anterior == null || anterior.salto != pedido.salto ||
            anterior.vuelta != pedido.vuelta
        ) {
            reintentos[0] = 0
        }
        pedidoAnterior[0] = pedido
        // The player is told last, so callbacks for this request already find a fresh latido and
        // the updated previous request.
        reproductor.mostrar(pedido)
    }
    // Vigía: cada 100 ms mira si llegan cuadros y, según VigiaDeLaMarcha, avisa, reintenta o pausa.
    LaunchedEffect(reproductor) {
        // The loop ends when the effect is cancelled, which happens when the player leaves
        // composition.
        while (isActive) {
            delay(VigiaDeLaMarcha.REVISION_MS)
            val vigente = pedidoVigente.value
            // Playback only counts as running when the state plays, the current request is not
            // paused and no drag is in progress. Otherwise both checks below receive false.
            val enMarcha =
                estadoVigente.value.reproduciendo && !vigente.pausar && !vigente.arrastrando
            val esperandoAhora =
                VigiaDeLaMarcha.estaEsperando(enMarcha, SystemClock.uptimeMillis() - latido[0])
            // Notifies only on change, so several checks in a row that find a wait produce a
            // single true.
            if (esperandoAhora != esperaAvisada[0]) {
                esperaAvisada[0] = esperandoAhora
                avisarLaEspera.value.invoke(esperandoAhora)
            }
            // Elapsed time is measured again here, so it can be a little larger than the value
            // given to estaEsperando.
            when (
                VigiaDeLaMarcha.decidir(
                    enMarcha,
                    SystemClock.uptimeMillis() - latido[0],
                    reintentos[0],
                )
            ) {
                VigiaDeLaMarcha.AccionDelVigia.REINTENTAR -> {
                    // The counter goes up and latido is reset, so the retried request gets a full
                    // new wait before the next decision.
                    reintentos[0]++
                    latido[0] = SystemClock.uptimeMillis()
                    Log.w(TAG, "previa: sin cuadro hace 1500 ms; reintento el pedido $vigente")
                    reproductor.reintentar()
                }
                VigiaDeLaMarcha.AccionDelVigia.PAUSAR -> {
                    // Clearing the counter lets a later play start with no retries. cambiar holds
                    // the gesture path from HojaDeRepeticion, so this pause also bumps saltos. It
                    // carries the head of the last delivered frame, since estadoVigente holds the
                    // effective head.
                    reintentos[0] = 0
                    latido[0] = SystemClock.uptimeMillis()
                    Log.w(TAG, "previa: el reintento no trajo cuadros; pauso con la cabeza del último cuadro")
                    cambiar.value(estadoVigente.value.copy(reproduciendo = false))
                }
                VigiaDeLaMarcha.AccionDelVigia.NADA -> Unit
            }
        }
    }
    // Until the first frame arrives nothing is drawn here, and only the sunken box shows.
    val rotacionDeLaCaja = rotacion.value
    val comoMostrado = cuadro.value
    // The Image is drawn before the error text, so an error covers any frame shown earlier.
    if (comoMostrado != null) {
        Image(
            bitmap = comoMostrado,
            contentDescription = null,
            // El cuadro entra entero sin recortar; rotado 90° se achica a 9/16 para caber en la caja.
            modifier =
                Modifier
                    .fillMaxSize()
                    .then(
                        if (rotacionDeLaCaja !=
                            0
                        ) {
                            // Rotates by the degrees the player reported through its last
                            // callback.
                            Modifier.rotate(rotacionDeLaCaja.toFloat())
                        } else {
                            Modifier
                        },
                    ).then(
                        if (rotacionDeLaCaja % 180 == 90) {
                            // 90 and 270 both give 90 modulo 180 and get scaled. 180 gives 0, so
                            // the frame is only rotated.
                            Modifier.scale(9f / 16f)
                        } else {
                            Modifier
                        },
                    ),
            contentScale = ContentScale.Fit,
        )
    }
    // Reset to false for each distinct request, so a failed open stays visible only until the
    // request changes.
    if (noSePudoAbrir.value) {
        SinImagen(stringResource(R.string.repeticion_previa_no_se_pudo_abrir))
    }
}

/** Si la previa no se pudo abrir. */
private var MutableState<Boolean>.leerNoSePudoAbrir: Boolean
    get() = value
    set(valor) { value = valor }

/** La rotación por grados. */
private var MutableState<Int>.leerRotacion: Int
    get() = value
    set(valor) { value = valor }

/** El cuadro que se pinta; lo escribe [alLlegarCuadro] ya convertido. */
private var MutableState<ImageBitmap?>.leerCuadro: ImageBitmap?
    get() = value
    set(valor) { value = valor }

/** El estado de la repetición tal como está al leerlo. */
private val State<EstadoDeLaRepeticion>.estadoVigente: EstadoDeLaRepeticion
    get() = value

/** El pedido de la previa que manda ahora. */
private val State<PedidoDeLaPrevia>.pedidoVigente: PedidoDeLaPrevia
    get() = value

/** El aviso de espera vigente. */
private val State<(Boolean) -> Unit>.avisarLaEspera: (Boolean) -> Unit
    get() = value

/** El cambio de estado vigente. */
private val State<(EstadoDeLaRepeticion) -> Unit>.cambiar: (EstadoDeLaRepeticion) -> Unit
    get() = value

/**
 * Al terminar la vuelta: si la hora es del pedido vigente y se está
 * reproduciendo, se renueva el latido, se ponen a cero los reintentos
 * y el estado da la vuelta.
 */
private fun alTerminarVueltaDelPedido(
    latido: LongArray,
    reintentos: IntArray,
    pedido: State<PedidoDeLaPrevia>,
    estado: State<EstadoDeLaRepeticion>,
    cambio: State<(EstadoDeLaRepeticion) -> Unit>,
    origen: PedidoDeLaPrevia,
) {
    // A loop end from an older request, or arriving while paused, is dropped without touching
    // latido or retries.
    if (AgendaDeLaPrevia.esDelPedidoVigente(origen, pedido.pedidoVigente) &&
        estado.estadoVigente.reproduciendo
    ) {
        latido[0] = SystemClock.uptimeMillis()
        reintentos[0] = 0
        // The change goes through the gesture path, so saltos bumps and the request cache builds a
        // new request for the next loop.
        cambio.cambiar(estado.estadoVigente.alDarLaVuelta())
    }
}

/**
 * Entrega la cabeza si la hora es del pedido vigente y se está
 * reproduciendo; antes renueva el latido y pone a cero los reintentos.
 */
private fun entregarCabeza(
    latido: LongArray,
    reintentos: IntArray,
    alEntregarLaCabeza: (Long) -> Unit,
    pedido: State<PedidoDeLaPrevia>,
    estado: State<EstadoDeLaRepeticion>,
    cabeza: Long,
    origen: PedidoDeLaPrevia,
) {
    // Same filter as the loop end: only a playing sheet and the current request can move the head.
    if (AgendaDeLaPrevia.esDelPedidoVigente(origen, pedido.pedidoVigente) &&
        estado.estadoVigente.reproduciendo
    ) {
        latido[0] = SystemClock.uptimeMillis()
        reintentos[0] = 0
        // The head goes to the setter built in ContenidoDeLaHoja, which writes cabezaLocal without
        // creating a new request.
        alEntregarLaCabeza(cabeza)
    }
}

/**
 * El cuadro que llega se pinta siempre; la cabeza solo se entrega si el
 * pedido es el vigente y no está en pausa, y entonces se quita el aviso
 * de espera si estaba puesto.
 */
private fun alLlegarCuadro(
    latido: LongArray,
    reintentos: IntArray,
    esperaAvisada: BooleanArray,
    alEntregarLaCabeza: (Long) -> Unit,
    cuadro: MutableState<ImageBitmap?>,
    pedido: State<PedidoDeLaPrevia>,
    aviso: State<(Boolean) -> Unit>,
    mapa: Bitmap,
    cabeza: Long,
    origen: PedidoDeLaPrevia,
) {
    // El cuadro se pinta enseguida, sea del pedido que sea.
    cuadro.leerCuadro = mapa.asImageBitmap()

    // Decides, through AgendaDeLaPrevia, whether the frame's request is still the one in charge.
    val manda = AgendaDeLaPrevia.esDelPedidoVigente(origen, pedido.pedidoVigente)
    // The notice is logged only for a stale request that was not itself paused.
    if (!origen.pausar && !manda) {
        // Una hora de un pedido ya viejo: no se entrega su cabeza ni se toca el latido.
        Log.i(TAG, "hora descartada: el cuadro es de otro pedido (salto=${origen.salto})")
    }
    // A frame from the current request while it is paused is still painted, but it neither moves
    // the head nor counts as progress.
    if (!manda || pedido.pedidoVigente.pausar) return

    // A delivered frame counts as progress, which holds off the watchdog's retry and pause.
    latido[0] = SystemClock.uptimeMillis()
    reintentos[0] = 0
    // The wait flag is cleared at once instead of at the next watchdog check, so the spinner
    // disappears with the first frame.
    if (esperaAvisada[0]) {
        esperaAvisada[0] = false
        aviso.avisarLaEspera(false)
    }
    // The head delivered with the frame moves the local head, so the chip and the band follow the
    // picture.
    alEntregarLaCabeza(cabeza)
}

/** Nada para pintar: se dice por qué, sobre el fondo hundido. */
@Composable
private fun SinImagen(texto: String) {
    // Fills the whole preview with the sunken color, so it hides anything drawn beneath it.
    Box(
        Modifier.fillMaxSize().background(Cromo.hundido),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            modifier = Modifier.padding(horizontal = Espacio.lg),
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodyMedium,
        )
    }
}

// Transport row of the repeat sheet: go to the start, rewind, play or pause and forward, each
// as a button that reports the resulting state through alCambiar.
@Composable
private fun Transporte(
    estado: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
) {
    // Each button computes the next state from the effective state and sends it through the
    // gesture path, so any transport step also bumps saltos.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        BotonDeTransporte(
            nombre = stringResource(R.string.repeticion_al_principio),
            dibujo = DibujoDeTransporte.PRINCIPIO,
        ) { alCambiar(estado.alIrAlPrincipio()) }
        BotonDeTransporte(
            nombre = stringResource(R.string.repeticion_rebobinar),
            dibujo = DibujoDeTransporte.REBOBINAR,
        ) { alCambiar(estado.alRetroceder()) }
        // Label and drawing both follow reproduciendo: play while paused, pause while playing.
        BotonDeTransporte(
            nombre = stringResource(
                if (estado.reproduciendo) R.string.repeticion_pausar
                else R.string.repeticion_reproducir,
            ),
            dibujo = if (estado.reproduciendo) DibujoDeTransporte.PAUSA
                else DibujoDeTransporte.REPRODUCIR,
        ) { alCambiar(estado.alAlternarReproduccion()) }
        BotonDeTransporte(
            nombre = stringResource(R.string.repeticion_avanzar),
            dibujo = DibujoDeTransporte.AVANZAR,
        ) { alCambiar(estado.alAvanzar()) }
    }
}

@Composable
private fun BotonDeTransporte(
    nombre: String,
    dibujo: DibujoDeTransporte,
    alTocar: () -> Unit,
) {
    // The round chip has the full touch size, and the merged semantics announce it as one button
    // named nombre.
    val modifier =
        Modifier.size(LsSize.touch)
            .cromo(formaRedonda, Cromo.accion)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
            }
    Box(modifier = modifier, contentAlignment = Alignment.Center) {
        // The drawing is tinted with onSurface regardless of which sign it shows.
        DibujoDelTransporte(dibujo, MaterialTheme.colorScheme.onSurface)
    }
}

/** Los cinco signos del transporte, trazados en un lienzo (nunca glifos de texto). */
@Composable
private fun DibujoDelTransporte(
    dibujo: DibujoDeTransporte,
    tinte: Color,
) {
    // Each sign is drawn with coordinates given as fractions of the canvas size, so it scales with
    // Icono.chico.
    Canvas(modifier = Modifier.size(Icono.chico)) {
        when (dibujo) {
            // A bar from 0.12 to 0.22 of the width, then a left-pointing arrow whose base is at
            // 0.88 and whose tip is at 0.30.
            DibujoDeTransporte.PRINCIPIO -> {
                barraDelTransporte(tinte, desde = 0.12f, hasta = 0.22f)
                flechaDelTransporte(tinte, base = 0.88f, punta = 0.30f)
            }
            // Two left-pointing arrows: tips at 0.10 and 0.52, bases at 0.48 and 0.90, leaving a
            // 0.04 gap between them.
            DibujoDeTransporte.REBOBINAR -> {
                flechaDelTransporte(tinte, base = 0.48f, punta = 0.10f)
                flechaDelTransporte(tinte, base = 0.90f, punta = 0.52f)
            }
            DibujoDeTransporte.REPRODUCIR -> {
                // A single right-pointing arrow from a base at 0.22 to a tip at 0.82.
                flechaDelTransporte(tinte, base = 0.22f, punta = 0.82f)
            }
            DibujoDeTransporte.PAUSA -> {
                // Two bars of 0.16 each, placed symmetrically about the centre at 0.5.
                barraDelTransporte(tinte, desde = 0.26f, hasta = 0.42f)
                barraDelTransporte(tinte, desde = 0.58f, hasta = 0.74f)
            }
            DibujoDeTransporte.AVANZAR -> {
                // Mirror image of REBOBINAR: tips at 0.48 and 0.90, bases at 0.10 and 0.52.
                flechaDelTransporte(tinte, base = 0.10f, punta = 0.48f)
                flechaDelTransporte(tinte, base = 0.52f, punta = 0.90f)
            }
        }
    }
}

private fun DrawScope.flechaDelTransporte(
    tinte: Color,
    base: Float,
    punta: Float,
) {
    // A tip smaller than the base points left. On a 24 px canvas with base 0.88 and tip 0.30, the
    // points are (21.12, 3.84), (7.2, 12) and (21.12, 20.16).
    val camino =
        Path().apply {
            moveTo(size.width * base, size.height * 0.16f)
            lineTo(size.width * punta, size.height * 0.50f)
            lineTo(size.width * base, size.height * 0.84f)
            close()
        }
    drawPath(camino, tinte)
}

private fun DrawScope.barraDelTransporte(
    tinte: Color,
    desde: Float,
    hasta: Float,
) {
    // The bar runs from 0.16 to 0.16 + 0.68 = 0.84 of the height, the same span as the arrows, so
    // bars and arrows line up.
    drawRect(
        color = tinte,
        topLeft = Offset(size.width * desde, size.height * 0.16f),
        size = Size(size.width * (hasta - desde), size.height * 0.68f),
    )
}

// Draws the repetition band: a label with the available time, an update chip once at least
// one second of new material exists, and the track with the fragment below. While nothing
// has been recorded it shows a loading or empty placeholder instead.
@Composable
private fun Banda(
    estado: EstadoDeLaRepeticion,
    cabezaMs: Long,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit = {},
    alActualizar: () -> Unit = {},
) {
    // Without recorded material, only a loading or empty message is shown, and the band and its
    // handles are not composed.
    if (!estado.hayGrabado) {
        Text(
            text = if (estado.cargando) {
                stringResource(R.string.repeticion_cargando)
            } else {
                stringResource(R.string.repeticion_sin_grabado)
            },
            color = MaterialTheme.colorScheme.onSurface,
            style = MaterialTheme.typography.bodyMedium,
        )
        return
    }
    // The label shows the available time in whole seconds.
    val etiqueta = stringResource(
        R.string.repeticion_banda,
        textoDeTiempo(estado.disponibleMs),
    )
    // Rounded to the nearest second
    val segundosNuevos = ((estado.nuevoMs + 500L) / 1_000L).toInt()
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = etiqueta.uppercase(),
                modifier = Modifier.weight(1f, fill = false),
                color = MaterialTheme.colorScheme.onSurface,
                style = Tipo.etiquetaEnMayusculas,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis,
            )
            // The chip appears from 1000 ms. With the rounding, 1000 to 1499 ms reads 1 and 1500
            // reads 2.
            if (estado.nuevoMs >= 1_000L) {
                ChipDeActualizar(segundos = segundosNuevos, alTocar = alActualizar)
            }
        }
        // The head is passed separately from the state so the track can place the line from
        // cabezaMs.
        PistaConElFragmento(
            estado = estado,
            cabezaMs = cabezaMs,
            alCambiar = alCambiar,
            alArrastrar = alArrastrar,
        )
    }
}

// Refresh chip with a localized label and a matching accessibility description.
@Composable
private fun ChipDeActualizar(
    segundos: Int,
    alTocar: () -> Unit,
) {
    // Both the visible text and the accessibility description take the same seconds count as a
    // format argument.
    val texto = stringResource(R.string.repeticion_actualizar, segundos)
    val descripcion = stringResource(R.string.cd_repeticion_actualizar, segundos)
    Box(
        modifier =
            Modifier
                .height(LsSize.touch)
                .cromo(MaterialTheme.shapes.medium, fondo = Cromo.accion, borde = MaterialTheme.colorScheme.outlineVariant)
                .clickable(onClick = { alTocar() })
                .semantics(mergeDescendants = true) {
                    role = Role.Button
                    contentDescription = descripcion
                }.padding(horizontal = Espacio.rellenoDelChipDeDuracion),
        contentAlignment = Alignment.Center,
    ) {
        Text(texto, style = Tipo.chipDeDuracion, color = MaterialTheme.colorScheme.onSurface, maxLines = 1)
    }
}

/** Lo que agarra un arrastre sobre la banda. */
private enum class ZonaDeArrastre {
    ASA_DE_INICIO, ASA_DE_FIN, CABEZA
}

/**
 * Draws the band track. It maps times to x positions with ZonasDeLaBanda and stacks the track,
 * goal marks, fragment block, head line, head and edge handles, then a single gesture layer on
 * top.
 */
@Composable
private fun PistaConElFragmento(
    estado: EstadoDeLaRepeticion,
    cabezaMs: Long,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit,
) {
    // The pointer handler keeps running across recompositions and reads the state, head and
    // callbacks through these holders.
    val estadoVigente = rememberUpdatedState(estado)
    val cabezaVigente = rememberUpdatedState(cabezaMs)
    val cambiar = rememberUpdatedState(alCambiar)
    val arrastrar = rememberUpdatedState(alArrastrar)

    BoxWithConstraints(Modifier.fillMaxWidth().height(LsSize.bandaDelBufer)) {
        val ancho = maxWidth
        val densidad = LocalDensity.current
        val anchoPx = with(densidad) { ancho.toPx() }
        val anchoDelAsaPx = with(densidad) { LsSize.touch.toPx() }
        // The margin comes from the handle width. The track starts at this x and spans
        // anchoDeLaPistaPx.
        val margenPx = ZonasDeLaBanda.margen(anchoDelAsaPx)
        val anchoDeLaPistaPx = ZonasDeLaBanda.anchoDeLaPista(anchoPx, margenPx)
        // The ends of the disponible range are the times mapped to the two ends of the band.
        val desdeMs = estado.disponible.first
        val hastaMs = estado.disponible.last

        // min and max keep the block ordered even if the start lies after the end.
        val desdeDelFragmentoMs = min(estado.fragmento.inicioMs, estado.fragmento.finMs)
        val hastaDelFragmentoMs = max(estado.fragmento.inicioMs, estado.fragmento.finMs)
        val desdeX = xDe(desdeMs, hastaMs, anchoPx, margenPx, desdeDelFragmentoMs)
        val hastaX = xDe(desdeMs, hastaMs, anchoPx, margenPx, hastaDelFragmentoMs)
        // Clamped so a block whose ends map in the wrong order gets zero width instead of a
        // negative one.
        val anchoDelBloque = (hastaX - desdeX).coerceAtLeast(0f)
        // The head uses the same mapping, so it lines up with the block and the goal marks.
        val cabezaX = xDe(desdeMs, hastaMs, anchoPx, margenPx, cabezaMs)

        val colorDelAcento = MaterialTheme.colorScheme.primary
        val colorDeLaMuesca = MaterialTheme.colorScheme.onSurfaceVariant
        val colorDeLaCabeza = MaterialTheme.colorScheme.onSurface

        // Descripciones para el lector de pantalla.
        val descripcionDelFragmento = stringResource(
            R.string.cd_repeticion_fragmento,
            textoDeTiempo(desdeDelFragmentoMs),
            textoDeTiempo(hastaDelFragmentoMs),
        )
        val descripcionDeLaCabeza = stringResource(R.string.cd_repeticion_cabeza)
        val estadoDeLaCabeza = stringResource(
            R.string.cd_repeticion_cabeza_estado,
            textoDeTiempo(cabezaMs),
        )

        // Solo se marcan los goles que caen dentro de lo disponible.
        val golesVisibles = estado.golesMs.filter { it in estado.disponible }

        // Drawn first, so everything else sits on top of the sunken track.
        Box(
            Modifier
                .offset(x = comoDp(densidad, margenPx))
                .width(comoDp(densidad, anchoDeLaPistaPx))
                .fillMaxHeight()
                .cromo(
                    MaterialTheme.shapes.small,
                    fondo = Cromo.hundido,
                    borde = MaterialTheme.colorScheme.outlineVariant,
                )
        )

        // The goal marks span the full band height, using the same time-to-x mapping as everything
        // else.
        Canvas(Modifier.fillMaxSize()) {
            for (golMs in golesVisibles) {
                val x = xDe(desdeMs, hastaMs, anchoPx, margenPx, golMs)
                drawLine(colorDeLaMuesca, Offset(x, 0f), Offset(x, size.height), Trazo.grueso.toPx())
            }
        }

        // Half-transparent accent fill between the fragment's two edges, announced as one element
        // with its start and end times.
        Box(
            Modifier
                .offset(x = comoDp(densidad, desdeX))
                .width(comoDp(densidad, anchoDelBloque))
                .fillMaxHeight()
                .cromo(
                    MaterialTheme.shapes.small,
                    fondo = colorDelAcento.copy(alpha = 0.5f),
                )
                .semantics(mergeDescendants = true) {
                    contentDescription = descripcionDelFragmento
                },
            contentAlignment = Alignment.TopStart,
        ) {
            // Solo los bordes de arriba y de abajo del bloque.
            Canvas(Modifier.fillMaxSize()) {
                // Inset by half the stroke, so each line lies entirely inside the block instead of
                // being clipped at its edge.
                val grosor = Trazo.grueso.toPx()
                drawLine(colorDelAcento, Offset(0f, grosor / 2), Offset(size.width, grosor / 2), grosor)
                drawLine(colorDelAcento, Offset(0f, size.height - grosor / 2), Offset(size.width, size.height - grosor / 2), grosor)
            }
        }

        // The head line is drawn after the block, so it stays visible inside the fragment.
        Canvas(Modifier.fillMaxSize()) {
            drawLine(colorDeLaCabeza, Offset(cabezaX, 0f), Offset(cabezaX, size.height), Trazo.grueso.toPx())
        }

        // An invisible touch-size box centred on the head that exists only to give the screen
        // reader the head's name and time.
        Box(
            Modifier
                .offset(x = comoDp(densidad, cabezaX - anchoDelAsaPx / 2f))
                .width(LsSize.touch)
                .fillMaxHeight()
                .semantics(mergeDescendants = false) {
                    contentDescription = descripcionDeLaCabeza
                    stateDescription = estadoDeLaCabeza
                }
        )

        // Half the handle width is subtracted so the tab's box is centred on the block edge.
        PestanaDeLaBanda(
            desplazamiento = comoDp(densidad, desdeX - anchoDelAsaPx * 0.5f),
            haciaLaDerecha = false,
            nombre = stringResource(R.string.cd_repeticion_asa_inicio),
            estadoDelBorde = stringResource(
                R.string.cd_repeticion_asa_estado,
                textoDeTiempo(desdeDelFragmentoMs),
            ),
        )
        PestanaDeLaBanda(
            desplazamiento = comoDp(densidad, hastaX - anchoDelAsaPx * 0.5f),
            haciaLaDerecha = true,
            nombre = stringResource(R.string.cd_repeticion_asa_fin),
            estadoDelBorde = stringResource(
                R.string.cd_repeticion_asa_estado,
                textoDeTiempo(hastaDelFragmentoMs),
            ),
        )

        // Un solo detector sobre toda la banda para las asas y la cabeza.
        val radioDelAsa = anchoDelAsaPx * 0.5f
        // Converted once per composition and handed to the gesture handler in pixels.
        val alcanceDelToque = with(densidad) { ALCANCE_DE_LA_CABEZA.toPx() }
        // The last layer is on top, so it gets touches before the layers beneath it. Input
        // restarts only when the width, the buffer length or the handler instance change by
        // equality.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(
                    anchoPx,
                    estado.largoDelBufferMs,
                    ToqueDeLaPista(
                        anchoPx, margenPx, alcanceDelToque, estadoVigente, cabezaVigente,
                        radioDelAsa, anchoDelAsaPx, cambiar, arrastrar,
                    ),
                ),
        )
    }
}

/**
 * La pestaña en el borde de la banda: un asa redondeada hacia el lado que
 * indica [haciaLaDerecha], con nombre y estado del borde para accesibilidad.
 */
@Composable
private fun PestanaDeLaBanda(
    desplazamiento: Dp,
    haciaLaDerecha: Boolean,
    nombre: String,
    estadoDelBorde: String,
) {
    // Half the touch box, used to anchor the tab at the box centre.
    val mitadDeLaCaja = LsSize.touch / 2
    val anchoDeLaPestana = LsSize.manijaDelLienzo
    Box(
        Modifier
            .offset(x = desplazamiento)
            .width(LsSize.touch)
            .fillMaxHeight()
            .semantics(mergeDescendants = true) {
                contentDescription = nombre
                stateDescription = estadoDelBorde
            },
        contentAlignment = Alignment.TopStart,
    ) {
        Box(
            Modifier
                .offset(x = if (haciaLaDerecha) mitadDeLaCaja else mitadDeLaCaja - anchoDeLaPestana)
                .width(anchoDeLaPestana)
                .fillMaxHeight()
                .clip(
                    if (haciaLaDerecha) RoundedCornerShape(topEnd = Radio.chico, bottomEnd = Radio.chico)
                    else RoundedCornerShape(topStart = Radio.chico, bottomStart = Radio.chico),
                )
                .background(MaterialTheme.colorScheme.primary),
            contentAlignment = Alignment.Center,
        ) {
            // A short rounded grip line centred in the tab.
            Box(
                Modifier
                    .width(Trazo.grueso)
                    .height(Espacio.md)
                    .clip(formaRedonda)
                    .background(MaterialTheme.colorScheme.onPrimary),
            )
        }
    }
}

@Composable
private fun Duraciones(
    estado: EstadoDeLaRepeticion,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
) {
    // Sólo se ofrecen las duraciones que entran. Si ninguna entra, la fila no se dibuja.
    val ofrecidas = DURACIONES_EN_SEGUNDOS.filter { estado.entraLaDuracion(it) }
    // With nothing to offer, the whole row is skipped rather than drawn empty.
    if (ofrecidas.isEmpty()) return

    // Chips are packed toward the end of the row with Espacio.huecoDeLosChips between them.
    Row(
        modifier = Modifier.fillMaxWidth(),
        verticalAlignment = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips, Alignment.End),
    ) {
        // A chip is selected only on an exact match. 15 matches 15000 ms, while a 15500 ms
        // fragment selects no chip.
        ofrecidas.forEach { segundos ->
            val seleccionada = estado.fragmento.largoMs == segundos * 1_000L
            val etiqueta = stringResource(R.string.repeticion_duracion, segundos)
            val etiquetaAccesible = stringResource(R.string.cd_repeticion_duracion, segundos)
            // A selected chip gets the primary fill with no border. The others get the action fill
            // with an outline.
            Box(
                contentAlignment = Alignment.Center,
                modifier = Modifier
                    .height(LsSize.chipDeDuracion)
                    .cromo(
                        MaterialTheme.shapes.medium,
                        fondo = if (seleccionada) MaterialTheme.colorScheme.primary else Cromo.accion,
                        borde = if (seleccionada) null else MaterialTheme.colorScheme.outlineVariant,
                    )
                    .clickable { alCambiar(estado.alElegirDuracion(segundos)) }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = etiquetaAccesible
                        selected = seleccionada
                    }
                    .padding(horizontal = Espacio.rellenoDelChipDeDuracion),
            ) {
                Text(
                    text = etiqueta,
                    style = Tipo.chipDeDuracion,
                    color = if (seleccionada) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
            }
        }
    }
}

// Row of the sheet with the cancel and emit buttons.
@Composable
private fun Acciones(
    estado: EstadoDeLaRepeticion,
    alCancelar: () -> Unit,
    alEmitir: (Fragmento) -> Unit,
) {
    // The cancel and emit weights split the width left after the Espacio.sm gap.
    Row(
        modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.Top,
    ) {
        BotonDeLaHoja(
            texto = stringResource(R.string.repeticion_cancelar),
            fondo = Color.Transparent,
            contenido = MaterialTheme.colorScheme.onSurface,
            borde = MaterialTheme.colorScheme.outlineVariant,
            estilo = Tipo.accionDeLaHoja,
            alTocar = alCancelar,
            modificador = Modifier.weight(PESO_DE_CANCELAR),
        )
        // Emits the fragment of the incoming state and is disabled while nothing has been
        // recorded.
        BotonDeLaHoja(
            texto = stringResource(R.string.repeticion_emitir),
            fondo = MaterialTheme.colorScheme.primary,
            contenido = MaterialTheme.colorScheme.onPrimary,
            borde = MaterialTheme.colorScheme.primary,
            estilo = Tipo.accionPrincipalDeLaHoja,
            alTocar = { alEmitir(estado.fragmento) },
            habilitado = estado.hayGrabado,
            modificador = Modifier.weight(PESO_DE_EMITIR),
        )
    }
}

// A disabled button stays visible but dimmed and is announced as disabled.
@Composable
private fun BotonDeLaHoja(
    texto: String,
    fondo: Color,
    contenido: Color,
    borde: Color,
    estilo: TextStyle,
    alTocar: () -> Unit,
    habilitado: Boolean = true,
    modificador: Modifier = Modifier,
) {
    // Disabling affects three things at once: alpha dims the button, clickable(habilitado) ignores
    // taps, and the semantics mark it disabled.
    Box(
        modificador.height(LsSize.hojaAccion).alpha(if (habilitado) 1f else Opacidad.apagada).cromo(MaterialTheme.shapes.medium, fondo, borde, Trazo.fino)
            .clickable(habilitado) { alTocar() }.semantics(mergeDescendants = true) {
                role = Role.Button; contentDescription = texto
                if (!habilitado) disabled()
            }.padding(horizontal = Espacio.md),
        contentAlignment = Alignment.Center,
    ) { Text(texto, style = estilo, color = contenido, maxLines = 1, overflow = TextOverflow.Ellipsis) }
}

/**
 * Integer division drops partial seconds, so 59999 ms is formatted as 59 seconds.
 */
private fun textoDeTiempo(ms: Long): String = GestoDelTiempo.texto((ms / 1000).toInt())

/** La x de [ms] sobre la banda que va de [desdeMs] a [hastaMs], como la ubica [ZonasDeLaBanda]. */
private fun xDe(desdeMs: Long, hastaMs: Long, anchoPx: Float, margenPx: Float, ms: Long): Float =
    ZonasDeLaBanda.xDelInstante(ms, desdeMs, hastaMs, anchoPx, margenPx)

/**
 * Converts pixel positions from the band math back to Dp for offset and width modifiers.
 */
private fun comoDp(densidad: Density, pixeles: Float): Dp = with(densidad) { pixeles.toDp() }
