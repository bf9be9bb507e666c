/*
 * Draws the match clock row: a period chip with a dropdown, the time text and a run/stop button,
 * plus a keypad dialog for correcting the time. Nothing is drawn when the clock has no timer. The
 * time can be changed in two ways. A drag keeps a base time and the total pointer offset in local
 * state, previews the target while the finger moves, and reports the target once on release. A tap
 * opens `DialogoDelTiempo`, which validates the typed text on each recomposition and enables
 * accept only when a time can be applied. Every change is reported through callbacks, and the row
 * redraws from the new `reloj` it receives.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.DropdownMenu
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.minimumInteractiveComponentSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.StrokeJoin
import androidx.compose.ui.graphics.drawscope.Fill
import androidx.compose.ui.graphics.drawscope.Stroke
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Dialog
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.estudio.RelojDelPartido
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.extra
import dev.lanrorel.livestudio.ui.theme.formaRedonda
import dev.lanrorel.livestudio.ui.theme.tipo

/** Opacidad del botón de aceptar mientras lo escrito no se puede fijar. */
private const val APAGADO = 0.4f

/**
 * La fila del reloj: el chip del periodo con su menú, el tiempo que se ajusta con un
 * arrastre o se corrige con un toque, y el botón de correr o detener.
 */
@Composable
fun FilaDelReloj(
    reloj: RelojDelPartido,
    alCorrerODetener: () -> Unit,
    /** Se llama con el índice del periodo en `reloj.periodos`. */
    alElegirPeriodo: (Int) -> Unit,
    alFijarElTiempo: (Int) -> Unit,
    modificador: Modifier = Modifier,
) {
    // Returning before any `remember` means neither the row nor the dialog is composed when there
    // is no timer.
    if (!reloj.tieneReloj) return
    // Pointer offsets arrive in pixels. Dividing by `density` turns them into dp for
    // `GestoDelTiempo.destino`, so one drag gives the same result on any screen density.
    val densidad = LocalDensity.current

    /* El arrastre que ajusta el tiempo a mano. El gesto se mide desde el tiempo de partida
       y se fija al soltar. */
    val baseDelGesto = remember { mutableStateOf<Int?>(null) }
    // Total pointer movement in pixels since the drag started. It is reset at start, end and
    // cancel, so one gesture never inherits another's offset.
    val arrastre = remember { mutableStateOf(Offset.Zero) }
    // True while the correction dialog is shown. Both accept and dismiss set it back to false.
    val corrigiendo = remember { mutableStateOf(false) }
    // El menú del periodo, abierto al tocar el chip.
    val eligiendoElPeriodo = remember { mutableStateOf(false) }
    // Los valores frescos que lee el gesto: el bloque de `pointerInput(Unit)` no se reinicia
    // al recomponer, así que sin esto fijaría un tiempo viejo o llamaría una devolución de
    // llamada vieja.
    val segundosAlDia by rememberUpdatedState(reloj.segundos)
    // The tap handler opens the dialog instead of calling this directly, so only the drag path
    // needs the fresh callback.
    val alFijarAlDia by rememberUpdatedState(alFijarElTiempo)

    // A non-null base means a drag is in progress. The base holds the seconds captured at the
    // moment the drag began, not the live clock value.
    val base = baseDelGesto.value
    val ajustando = base != null
    // Mientras se arrastra se muestra el tiempo que se va a fijar.
    val segundos = if (base != null) {
        // This is the same call `onDragEnd` makes with the same inputs, so the previewed time is
        // the one that gets reported on release.
        GestoDelTiempo.destino(
            segundosActuales = base,
            desplazamientoXPorDp = arrastre.value.x / densidad.density,
            desplazamientoYPorDp = arrastre.value.y / densidad.density,
        )
    } else {
        // Outside a drag the row shows the clock's own value, which follows whatever the caller
        // fixed last.
        reloj.segundos
    }

    Row(
        modifier = modificador
            .fillMaxWidth()
            .height(LsSize.touch),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // El chip del periodo abre el menú de los periodos, anclado junto a él.
        Box(contentAlignment = Alignment.TopStart) {
            ChipDelPeriodo(
                periodo = reloj.periodo,
                alTocar = { eligiendoElPeriodo.value = true },
            )
            MenuDelPeriodo(
                abierto = eligiendoElPeriodo.value,
                periodos = reloj.periodos,
                actual = reloj.periodo,
                alElegir = { indice ->
                    eligiendoElPeriodo.value = false
                    alElegirPeriodo(indice)
                },
                alCerrar = { eligiendoElPeriodo.value = false },
            )
        }
        // Arrastrar el tiempo lo ajusta; un toque abre el diálogo de corrección.
        Box(
            modifier = Modifier
                .weight(1f)
                .height(LsSize.touch)
                .pointerInput(Unit) {
                    // Start captures the live seconds as the base. Each move adds its delta to
                    // `arrastre`, and end computes the target once and reports it. Cancel clears
                    // the state without reporting, so the displayed time falls back to
                    // `reloj.segundos`.
                    detectDragGestures(
                        onDragStart = {
                            baseDelGesto.value = segundosAlDia
                            arrastre.value = Offset.Zero
                        },
                        onDragEnd = {
                            val baseActual = baseDelGesto.value
                            val movimiento = arrastre.value
                            baseDelGesto.value = null
                            arrastre.value = Offset.Zero
                            if (baseActual != null) {
                                // This reads the local copies taken before the state was cleared.
                                // The clear makes the preview disappear even if the caller does
                                // not update the time.
                                val destino = GestoDelTiempo.destino(
                                    segundosActuales = baseActual,
                                    desplazamientoXPorDp = movimiento.x / densidad.density,
                                    desplazamientoYPorDp = movimiento.y / densidad.density,
                                )
                                // The callback is called exactly once per completed drag, with the
                                // final target and not intermediate values.
                                alFijarAlDia(destino)
                            }
                        },
                        onDragCancel = {
                            baseDelGesto.value = null
                            arrastre.value = Offset.Zero
                        },
                    ) { _, cuanto -> arrastre.value += cuanto }
                }
                .pointerInput(Unit) {
                    // This is a separate `pointerInput` from the drag detector, so a press that
                    // moves past the touch slop is taken as a drag and does not open the dialog.
                    detectTapGestures(onTap = { corrigiendo.value = true })
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(
                text = GestoDelTiempo.texto(segundos),
                // Mientras se arrastra se resalta en el tono de aviso.
                color = when {
                    // The drag state is checked before running, so the preview is highlighted even
                    // while the clock runs.
                    ajustando -> MaterialTheme.extra.warnText
                    reloj.corriendo -> MaterialTheme.colorScheme.onSurface
                    else -> MaterialTheme.colorScheme.onSurfaceVariant
                },
                style = MaterialTheme.tipo.tiempoDelPartido,
            )
        }
        // The button only reports the tap. Whether the clock is running comes back through
        // `reloj.corriendo`.
        BotonDeCorrer(
            corriendo = reloj.corriendo,
            alTocar = alCorrerODetener,
        )
    }

    if (corrigiendo.value) {
        // The initial seconds are the live clock value, not a drag preview, because a tap never
        // happens during a drag. `alFijarElTiempo` is read at composition, so here it is always
        // the current callback.
        DialogoDelTiempo(
            segundosIniciales = reloj.segundos,
            alAceptar = {
                corrigiendo.value = false
                alFijarElTiempo(it)
            },
            alCerrar = { corrigiendo.value = false },
        )
    }
}

/** El recuadro del periodo; tocarlo abre el menú de los periodos. */
@Composable
private fun ChipDelPeriodo(
    periodo: String,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // One string serves as both the click label and the content description, so assistive services
    // announce the same action either way.
    val descripcion = stringResource(R.string.estudio_reloj_avanzar_periodo)
    // `minimumInteractiveComponentSize` can widen the touch target beyond the drawn 96×28 dp chip.
    // The long period name is cut with an ellipsis inside the fixed width.
    Box(
        modifier = modificador
            .minimumInteractiveComponentSize()
            .width(ANCHO_DEL_PERIODO)
            .height(28.dp)
            .clip(RoundedCornerShape(4.dp))
            .background(Cromo.accion)
            .clickable(onClickLabel = descripcion) { alTocar() }
            .semantics {
                role = Role.Button
                contentDescription = descripcion
            }
            .padding(horizontal = Espacio.sm),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = periodo,
            color = MaterialTheme.colorScheme.onSurface,
            textAlign = TextAlign.Center,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = MaterialTheme.tipo.etiquetaEnMayusculas,
        )
    }
}

/**
 * El menú de los periodos: angosto, con borde fino y un tilde a la derecha marcando el
 * periodo actual.
 */
@Composable
private fun MenuDelPeriodo(
    abierto: Boolean,
    periodos: List<String>,
    actual: String,
    alElegir: (Int) -> Unit,
    alCerrar: () -> Unit,
) {
    // With both elevations at zero, only the one-dp border separates the menu from what lies
    // behind it.
    DropdownMenu(
        expanded = abierto,
        onDismissRequest = alCerrar,
        modifier = Modifier.width(ANCHO_DEL_MENU_DEL_PERIODO),
        shape = RoundedCornerShape(6.dp),
        containerColor = Cromo.pieza,
        tonalElevation = 0.dp,
        shadowElevation = 0.dp,
        border = BorderStroke(1.dp, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // The index passed back is the position in `periodos`, the same list the caller gets from
        // `reloj.periodos`. Selection compares by name, so if two periods share a name, both rows
        // are marked.
        periodos.forEachIndexed { indice, periodo ->
            val seleccionado = periodo == actual
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(ALTO_DE_FILA_DEL_PERIODO)
                    .clickable(onClickLabel = periodo) { alElegir(indice) }
                    .padding(horizontal = Espacio.sm)
                    .semantics(mergeDescendants = true) {
                        // Merging descendants makes each row one accessible item that carries its
                        // name and selected state.
                        contentDescription = periodo
                        selected = seleccionado
                    },
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = periodo,
                    modifier = Modifier.weight(1f),
                    color = if (seleccionado) {
                        MaterialTheme.colorScheme.onSurface
                    } else {
                        MaterialTheme.colorScheme.onSurfaceVariant
                    },
                    maxLines = 1,
                    style = MaterialTheme.tipo.etiquetaEnMayusculas,
                )
                // Only the selected row draws the tick. The text takes the remaining width through
                // `weight`, so the tick sits at the right edge.
                if (seleccionado) TildeDelPeriodo()
            }
        }
    }
}

/** El tilde del ítem elegido, dibujado en el color del texto. */
@Composable
private fun TildeDelPeriodo() {
    val tinte = MaterialTheme.colorScheme.onSurface
    Canvas(modifier = Modifier.size(ANCHO_DEL_TILDE)) {
        // The stroke width is converted to pixels inside the draw scope so it follows screen
        // density.
        val trazo = TRAZO_DEL_TILDE.toPx()
        val tilde = Path().apply {
            // The points are fractions of the canvas, so the tick scales with `ANCHO_DEL_TILDE`.
            // In the 10 dp box it runs from (1, 5.5) down to (4, 8.5) and up to (9.2, 1.8) dp.
            moveTo(size.width * 0.10f, size.height * 0.55f)
            lineTo(size.width * 0.40f, size.height * 0.85f)
            lineTo(size.width * 0.92f, size.height * 0.18f)
        }
        drawPath(
            path = tilde,
            color = tinte,
            style = Stroke(
                width = trazo,
                cap = StrokeCap.Round,
                join = StrokeJoin.Round,
            ),
        )
    }
}

/** El botón de correr o detener, con el triángulo o las dos barras. */
@Composable
private fun BotonDeCorrer(
    corriendo: Boolean,
    alTocar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The label names the action a tap will take: stop while running, run while stopped.
    val descripcion = stringResource(
        if (corriendo) R.string.estudio_reloj_detener else R.string.estudio_reloj_correr,
    )
    Box(
        modifier = modificador
            .size(LsSize.touch)
            .cromo(formaRedonda, fondo = Cromo.accion)
            .clickable(onClick = alTocar)
            .semantics {
                role = Role.Button
                contentDescription = descripcion
            },
        contentAlignment = Alignment.Center,
    ) {
        // In the 16 dp box each bar is 0.26×16 = 4.16 dp wide and 0.82×16 = 13.12 dp tall, with
        // its top at (16−13.12)/2 = 1.44 dp. The bars start at 2.24 and 9.6 dp, which leaves a 3.2
        // dp gap between them.
        Canvas(modifier = Modifier.size(16.dp)) {
            // A fixed tint, independent of the theme, is used for both icons.
            val tinte = Color(0xFFF2F4F7)
            if (corriendo) {
                val grosor = size.width * 0.26f
                val alto = size.height * 0.82f
                val arriba = (size.height - alto) / 2f
                drawRect(tinte, Offset(size.width * 0.14f, arriba), Size(grosor, alto))
                drawRect(tinte, Offset(size.width * 0.60f, arriba), Size(grosor, alto))
            } else {
                // The closed right-pointing triangle has its flat side at 20% of the width,
                // spanning 10% to 90% of the height, and its tip at 88% width, mid-height.
                val triangulo = Path().apply {
                    moveTo(size.width * 0.20f, size.height * 0.10f)
                    lineTo(size.width * 0.88f, size.height * 0.50f)
                    lineTo(size.width * 0.20f, size.height * 0.90f)
                    close()
                }
                drawPath(triangulo, tinte, style = Fill)
            }
        }
    }
}

/**
 * La corrección del tiempo con un teclado numérico; lo escrito se valida antes de poder
 * fijarlo.
 */
@Composable
private fun DialogoDelTiempo(
    segundosIniciales: Int,
    alAceptar: (Int) -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The dialog is composed only while `corrigiendo` is true, so this state is created afresh
    // each time the dialog opens and always starts empty.
    val escrito = remember { mutableStateOf("") }
    val titulo = stringResource(R.string.estudio_reloj_corregir)

    // De la lectura de lo escrito salen el rechazo y el tiempo aplicable.
    val lectura = CorreccionDelTiempo.leer(escrito.value)
    // A rejection exists only for an `Invalido` reading. Any other reading shows no warning.
    val rechazo = (lectura as? LecturaDelTiempo.Invalido)?.rechazo
    // A null result means there is nothing to accept, and it disables the accept button below.
    val aplicable = CorreccionDelTiempo.segundos(lectura, segundosIniciales)

    Dialog(onDismissRequest = alCerrar) {
        Column(
            modifier = modificador
                .widthIn(max = 320.dp)
                .fillMaxWidth()
                .cromo(MaterialTheme.shapes.large, fondo = Cromo.pieza)
                .padding(Espacio.md),
            verticalArrangement = Arrangement.spacedBy(Espacio.sm),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(titulo, style = MaterialTheme.typography.titleMedium)
            // Vacío enseña el tiempo inicial; lo que se teclea lo reemplaza.
            Text(
                text = escrito.value.ifEmpty { GestoDelTiempo.texto(segundosIniciales) },
                modifier = Modifier.fillMaxWidth(),
                color = if (rechazo != null) {
                    MaterialTheme.extra.warnText
                } else {
                    MaterialTheme.colorScheme.onSurface
                },
                style = MaterialTheme.tipo.tiempoDelPartido,
            )
            // The warning line takes space only while there is a rejection, so the keypad moves
            // down when one appears.
            if (rechazo != null) {
                Text(
                    text = when (rechazo) {
                        RechazoDelTiempo.SEGUNDOS -> stringResource(R.string.estudio_reloj_rechazo_segundos)
                        // The number is the format argument of the minutes message.
                        RechazoDelTiempo.MINUTOS -> stringResource(
                            R.string.estudio_reloj_rechazo_minutos,
                            180,
                        )
                        RechazoDelTiempo.FORMATO -> stringResource(R.string.estudio_reloj_rechazo_formato)
                    },
                    modifier = Modifier.fillMaxWidth(),
                    color = MaterialTheme.extra.warnText,
                    style = MaterialTheme.typography.bodySmall,
                )
            }
            // A four-by-three keypad. The separator key is typed like a digit and is checked only
            // by `leer`.
            listOf(
                listOf("1", "2", "3"),
                listOf("4", "5", "6"),
                listOf("7", "8", "9"),
                listOf(":", "0", "⌫"),
            ).forEach { fila ->
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(Espacio.xs),
                    verticalAlignment = Alignment.Top,
                ) {
                    fila.forEach { tecla ->
                        Text(
                            text = tecla,
                            modifier = Modifier
                                .weight(1f)
                                .height(LsSize.touch)
                                .cromo(MaterialTheme.shapes.small, fondo = Cromo.pieza)
                                .clickable {
                                    // Backspace is handled before the length check, so text at the
                                    // maximum length can always be shortened. On empty text
                                    // `dropLast` returns empty text. At the maximum length any
                                    // other key is ignored.
                                    escrito.value = when {
                                        tecla == "⌫" -> escrito.value.dropLast(1)
                                        // Lo escrito no pasa de seis caracteres.
                                        escrito.value.length >= CorreccionDelTiempo.LARGO_MAXIMO -> escrito.value
                                        else -> escrito.value + tecla
                                    }
                                }
                                .padding(Espacio.sm),
                            style = MaterialTheme.tipo.numeroChapa,
                        )
                    }
                }
            }
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                verticalAlignment = Alignment.Top,
            ) {
                Text(
                    text = stringResource(R.string.estudio_reloj_cancelar),
                    modifier = Modifier
                        .weight(1f)
                        .height(LsSize.touch)
                        .cromo(MaterialTheme.shapes.small, fondo = Cromo.pieza)
                        .clickable(onClick = alCerrar)
                        .padding(Espacio.sm),
                    style = MaterialTheme.typography.labelLarge,
                )
                // The button is dimmed with `APAGADO` and disabled whenever no time can be
                // applied. The `let` also passes nothing when the value is null. Accept calls
                // `alAceptar`, which in `FilaDelReloj` closes the dialog before fixing the time.
                Text(
                    text = stringResource(R.string.estudio_reloj_listo),
                    modifier = Modifier
                        .weight(1f)
                        .height(LsSize.touch)
                        .alpha(if (aplicable != null) 1f else APAGADO)
                        .cromo(MaterialTheme.shapes.small, fondo = MaterialTheme.colorScheme.primary)
                        .clickable(enabled = aplicable != null) { aplicable?.let(alAceptar) }
                        .padding(Espacio.sm),
                    color = MaterialTheme.colorScheme.onPrimary,
                    style = MaterialTheme.typography.labelLarge,
                )
            }
        }
    }
}

/**
 * Fixed chip width, so the row layout stays the same whatever the period's name.
 */
private val ANCHO_DEL_PERIODO = 96.dp
/**
 * Fixed menu width, wider than the chip, leaving room for the name and the tick.
 */
private val ANCHO_DEL_MENU_DEL_PERIODO = 132.dp
/**
 * Menu rows use the same 28 dp height as the chip.
 */
private val ALTO_DE_FILA_DEL_PERIODO = 28.dp
/**
 * The side of the square canvas the tick is drawn in.
 */
private val ANCHO_DEL_TILDE = 10.dp
/**
 * The tick's stroke width, converted to pixels at draw time.
 */
private val TRAZO_DEL_TILDE = 1.25.dp
