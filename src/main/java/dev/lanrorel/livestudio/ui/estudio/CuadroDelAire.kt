/*
 * Draws the editor canvas as stacked layers: widgets, a selection outline for the chosen element,
 * snap guides during a drag, a full-size touch layer and, on top, an optional toolbar for the
 * chosen widget. One pointerInput handler decides on each press whether GestoDelLienzo.empezar
 * found an element to move or the press belongs to the background. A drag is turned into fractions
 * of the frame size and passed to the gesture's mover. Each resulting position goes out through
 * alCambiarLugar, and the latest step is kept in pasoDelGesto so the guide layer can redraw.
 * Callbacks and editor values are read through rememberUpdatedState so the long-lived gesture
 * coroutine always sees current values.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.rememberTextMeasurer

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.EstadoDelEditor
import dev.lanrorel.livestudio.core.GestoDelLienzo
import dev.lanrorel.livestudio.core.GuiasDelSnap
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.MarcoDelElemento
import dev.lanrorel.livestudio.core.PasoDelGesto
import dev.lanrorel.livestudio.core.tieneProporcionFija
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo

/**
 * El cuadro del lienzo: los widgets, la seleccion del elegido, las guias del iman durante el gesto
 * y la barra del widget, con un solo gestor de toques para mover elementos o tocar el fondo.
 */
@Composable
fun CuadroDelAire(
    estado: EstadoDelEditor,
    medios: MediosDelCarrusel,
    marcador: MarcadorEnElLienzo,
    naturalDelMarcador: Float?,
    proporcionDelCuadro: Float,
    alSeleccionar: (String) -> Unit,
    alCambiarLugar: (String, LugarEnElCuadro) -> Unit,
    alSoltar: () -> Unit,
    alTocarElFondo: () -> Unit,
    /** Si se dibuja la barra del widget elegido dentro del cuadro. */
    conLaBarra: Boolean,
    alAjustes: () -> Unit,
    alAdelante: () -> Unit,
    alDuplicar: () -> Unit,
    alQuitar: () -> Unit,
    alEmpezarElGesto: () -> Unit,
    alTerminarElGesto: () -> Unit,
    modificador: Modifier = Modifier,
) {
    val densidad = LocalDensity.current
    // The handle radius is half the touch-target size in pixels, and it is given to
    // GestoDelLienzo.empezar as the grab radius.
    val radioDeLaManija = with(densidad) { LsSize.touch.toPx() / 2f }
    val umbralDelImanPx = with(densidad) { LsSize.umbralDelIman.toPx() }
    val haptico = LocalHapticFeedback.current

    // pointerInput restarts only when the size or the proportion changes, so without these
    // wrappers the gesture loop would keep the elements, selection and callbacks from the
    // composition it started in.
    val elementosVigentes by rememberUpdatedState(estado.elementos)
    val elegidoVigente by rememberUpdatedState(estado.seleccionadoId)
    val seleccionar by rememberUpdatedState(alSeleccionar)
    val cambiar by rememberUpdatedState(alCambiarLugar)
    val soltar by rememberUpdatedState(alSoltar)
    val naturalVigente by rememberUpdatedState(naturalDelMarcador)
    val empezarElGesto by rememberUpdatedState(alEmpezarElGesto)
    val terminarElGesto by rememberUpdatedState(alTerminarElGesto)
    val tocarElFondo by rememberUpdatedState(alTocarElFondo)

    val descripcion = stringResource(R.string.cd_lienzo_cuadro)
    val colorDeSeleccion = MaterialTheme.colorScheme.primary
    val elegido = estado.elegido

    // The step of the ongoing drag is null when nothing is moving; the guide layer is drawn only
    // while it holds a value.
    var pasoDelGesto by remember { mutableStateOf<PasoDelGesto?>(null) }
    val medidor = rememberTextMeasurer()

    Box(
        modifier = modificador
            .fillMaxSize()
            .cromo(
                forma = MaterialTheme.shapes.medium,
                fondo = Cromo.hundido,
                borde = MaterialTheme.colorScheme.outlineVariant,
            )
            .semantics(mergeDescendants = true) { contentDescription = descripcion },
    ) {
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            // These are the maximum constraints in pixels; they are used both for drawing the
            // layers and for turning drag offsets into fractions.
            val anchoPx = constraints.maxWidth.toFloat()
            val altoPx = constraints.maxHeight.toFloat()

            CapaDeLosWidgets(elementosVigentes, medios, marcador, anchoPx, altoPx)

            elegido?.let { el ->
                CapaDeLaSeleccion(
                    caja = cajaDe(proporcionDelCuadro, naturalVigente, el),
                    colorDeSeleccion = colorDeSeleccion,
                    anchoPx = anchoPx,
                    altoPx = altoPx,
                    conLados = !el.tieneProporcionFija,
                )
            }

            // Las guias se dibujan sobre la seleccion.
            pasoDelGesto?.let { g ->
                CapaDeLasGuias(
                    resultado = g.resultado, medidas = g.medidas,
                    centroX = g.centroXDeLasCotas, centroY = g.centroYDeLasCotas,
                    colorDeSeleccion = colorDeSeleccion, medidor = medidor, anchoPx = anchoPx, altoPx = altoPx,
                )
            }

            /*
             * Un solo gestor de toques: si el dedo cae sobre un elemento, lo selecciona y lo mueve
             * al pasar el umbral del tacto; si no, levantar sin arrastrar es un toque al fondo.
             */
            Box(
                modifier = Modifier
                    .fillMaxSize()
                    .pointerInput(anchoPx, altoPx, proporcionDelCuadro) {
                        // The touch slop separates a tap from a drag in both branches below.
                        val umbralDelTacto = viewConfiguration.touchSlop
                        awaitEachGesture {
                            // With requireUnconsumed set to false, a press that another handler
                            // has already consumed still starts a gesture here.
                            val toque = awaitFirstDown(requireUnconsumed = false)
                            // Sin gesto, el toque es para el fondo.
                            val gesto = GestoDelLienzo.empezar(
                                elementos = elementosVigentes,
                                elegidoId = elegidoVigente,
                                puntoX = toque.position.x, puntoY = toque.position.y,
                                anchoPx = anchoPx, altoPx = altoPx,
                                radioDeLaManijaPx = radioDeLaManija, natural = naturalVigente,
                                proporcionDelCuadro = proporcionDelCuadro, umbralDelImanPx = umbralDelImanPx,
                            )

                            if (gesto != null) {
                                // The element is selected on the press itself, so a tap that never
                                // crosses the slop still selects it without moving it.
                                seleccionar(gesto.objetivoId)
                                var movido = false
                                var aplicado = Offset.Zero
                                while (true) {
                                    val evento = awaitPointerEvent()
                                    // If the event no longer carries the original pointer, the
                                    // loop ends without a release.
                                    val dedo = evento.changes.firstOrNull { it.id == toque.id } ?: break
                                    val arrastre = dedo.position - toque.position
                                    // Until the slop is crossed, movement is ignored; for example,
                                    // with an 8 px slop, a 5 px wiggle followed by a lift only
                                    // selects the element.
                                    if (!movido && arrastre.getDistance() <= umbralDelTacto) {
                                        if (!dedo.pressed) break
                                        continue
                                    }
                                    // On the first crossing of the slop, any leftover step is
                                    // cleared and the gesture start is reported exactly once.
                                    if (!movido) { movido = true; pasoDelGesto = null; empezarElGesto() }
                                    // Events whose offset equals the last applied one are skipped,
                                    // so position and guides are not recomputed and sent again.
                                    if (arrastre != aplicado) {
                                        aplicado = arrastre
                                        // The offset is measured from the original press, so mover
                                        // gets the total displacement as a fraction of the frame;
                                        // for example, 50 px across a 500 px-wide frame gives dx
                                        // 0.1.
                                        val paso = gesto.mover(
                                            dx = arrastre.x / anchoPx, dy = arrastre.y / altoPx,
                                        )
                                        // The haptic tick fires once for each guide that is new
                                        // compared with the previous step, which is why this runs
                                        // before pasoDelGesto is replaced.
                                        GuiasDelSnap.nuevas(pasoDelGesto?.resultado?.guias.orEmpty(), paso.resultado.guias)
                                            .forEach { _ -> haptico.performHapticFeedback(HapticFeedbackType.SegmentTick) }
                                        pasoDelGesto = paso
                                        cambiar(gesto.objetivoId, paso.nuevoLugar)
                                    }
                                    // Consuming the change keeps other pointer handlers from
                                    // acting on the drag.
                                    dedo.consume()
                                    if (!dedo.pressed) break
                                }
                                // Only a real drag clears the guides and reports the end and the
                                // drop; a plain tap on an element triggers none of these.
                                if (movido) { pasoDelGesto = null; terminarElGesto(); soltar() }
                            } else {
                                // Levantar sin pasar el umbral del tacto es un toque al fondo.
                                var movido = false
                                // Leaving the slop at any moment cancels the background tap, even
                                // if the finger comes back to where it started.
                                while (true) {
                                    val evento = awaitPointerEvent()
                                    // If the pointer disappears, the loop ends and no background
                                    // tap is reported.
                                    val dedo = evento.changes.firstOrNull { it.id == toque.id } ?: break
                                    if ((dedo.position - toque.position).getDistance() > umbralDelTacto) movido = true
                                    if (!dedo.pressed) {
                                        if (!movido) tocarElFondo()
                                        break
                                    }
                                }
                            }
                        }
                    },
            )

            // La barra va sobre el elemento elegido.
            if (elegido != null && conLaBarra) {
                // The toolbar is positioned from the same drawn box as the selection outline.
                BarraDelWidget(
                    elegido = elegido,
                    caja = cajaDe(proporcionDelCuadro, naturalVigente, elegido),
                    anchoPx = anchoPx, altoPx = altoPx,
                    alAjustes = alAjustes, alAdelante = alAdelante,
                    alDuplicar = alDuplicar, alQuitar = alQuitar,
                )
            }
        }
    }
}

/**
 * Works out the box where an element is drawn; the marker's natural proportion is used only for
 * Marcador elements, and every other element gets null.
 */
private fun cajaDe(
    proporcionDelCuadro: Float,
    naturalDelMarcador: Float?,
    elemento: ElementoDeLaCapa,
): LugarEnElCuadro = MarcoDelElemento.dibujado(
    lugar = elemento.lugar,
    natural = if (elemento is Marcador) naturalDelMarcador else null,
    proporcionDelCuadro = proporcionDelCuadro,
)
