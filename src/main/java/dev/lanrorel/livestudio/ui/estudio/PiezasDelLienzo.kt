/*
 * Builds the Compose pieces of the studio canvas for editing an image carousel: labels, chips,
 * buttons, checkbox rows, an opacity slider, a thumbnail strip with move and remove actions,
 * interval, direction and framing choices, and a live preview. The editing controls change no
 * state themselves; each hands a new `Carrusel` (made with `copy`) or an index to a caller
 * callback, so the caller owns the carousel and recomposes with the result. The preview loads
 * bitmaps on `Dispatchers.IO`, runs a local clock, asks `CarruselEnElTiempo` for the current step
 * and `CuadroDelCarrusel` for placements, then paints them through `DibujoDelCarrusel`. Thumbnails
 * and preview images both show a sunken fill, or nothing, until their decode finishes.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.height
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.selected
import androidx.compose.ui.semantics.semantics
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Movimiento
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import java.util.Locale
import android.os.SystemClock
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.foundation.selection.toggleable
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.Slider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.StrokeCap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.disabled
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.CarruselEnElTiempo
import dev.lanrorel.livestudio.core.Encuadre
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.SentidoDelSlide
import dev.lanrorel.livestudio.ui.CuadroDelCarrusel
import dev.lanrorel.livestudio.ui.ImagenColocada
import dev.lanrorel.livestudio.ui.LienzoDelCarrusel
import dev.lanrorel.livestudio.ui.Medida
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Icono
import dev.lanrorel.livestudio.ui.theme.Trazo
import kotlin.math.roundToInt
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Pixel limit passed as both the width and the height bound to `medios.decodificar` in
 * `cargarMedios`, so preview images are decoded against the same fixed square bound whatever the
 * preview's on-screen size.
 */
internal const val LADO_DE_DECODIFICACION = 720

/**
 * Uppercases with `Locale.ROOT` so the label comes out the same on every device locale, instead of
 * following locale-specific case rules such as Turkish dotted i.
 */
@Composable
internal fun RotuloDelAjuste(texto: String, modificador: Modifier = Modifier) {
    Text(
        text = texto.uppercase(Locale.ROOT),
        modifier = modificador,
        style = Tipo.etiquetaEnMayusculas,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
}

/**
 * Chip del lienzo con el tratamiento `cromo()`.
 *
 * [nombre] es lo que anuncia un lector de pantalla en lugar del [texto] visible.
 */
@Composable
internal fun ChipDelLienzo(texto: String, nombre: String, elegido: Boolean, alTocar: () -> Unit) {
    val forma = MaterialTheme.shapes.medium
    // Elegido: relleno `primary` sin marco. Sin elegir: relleno `Cromo.accion` con marco `outlineVariant`.
    val relleno = if (elegido) MaterialTheme.colorScheme.primary else Cromo.accion
    val marco = if (elegido) null else MaterialTheme.colorScheme.outlineVariant
    // Modifier order matters: `padding` comes last, so it is the innermost layer, and the `cromo`
    // fill, the touch area and the semantics node all cover the padded area rather than just the
    // text.
    Box(
        modifier = Modifier
            .height(LsSize.chipDeDuracion)
            .cromo(forma, relleno, marco)
            .clickable { alTocar() }
            .semantics(mergeDescendants = true) {
                // `selected` exposes the chosen state to accessibility services, mirroring the
                // visual switch between filled and outlined chip.
                role = Role.Button
                contentDescription = nombre
                selected = elegido
            }
            .padding(horizontal = Espacio.rellenoDelChipDeDuracion),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            style = Tipo.chipDeDuracion,
            color = if (elegido) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
        )
    }
}

/**
 * Un botón sobre el lienzo. `primario` lo vuelve el botón de acción:
 * varía de color, no deja de existir.
 */
@Composable
fun BotonDelLienzo(
    texto: String,
    nombre: String,
    alTocar: () -> Unit,
    habilitado: Boolean = true,
    primario: Boolean = false,
) {
    // A disabled button stays in the layout: it is only dimmed to `Opacidad.apagada`,
    // `clickable(enabled = false)` drops taps, and `disabled()` reports the state to accessibility
    // services.
    Box(
        modifier = Modifier
            .height(LsSize.chipDeDuracion)
            .alpha(if (habilitado) 1f else Opacidad.apagada)
            // Capa 1: la silueta (relleno + borde). El primario va sin borde;
            // el resto toma el gris neutro (outlineVariant).
            .cromo(
                MaterialTheme.shapes.medium,
                fondo = if (primario) MaterialTheme.colorScheme.primary else Cromo.accion,
                borde = if (primario) null else MaterialTheme.colorScheme.outlineVariant,
            )
            .clickable(enabled = habilitado, onClick = alTocar)
            // Capa 2: semántica de botón para accesibilidad.
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombre
                if (!habilitado) disabled()
            }
            .padding(horizontal = Espacio.md),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = texto,
            color = if (primario) MaterialTheme.colorScheme.onPrimary else MaterialTheme.colorScheme.onSurface,
            maxLines = 1,
            style = Tipo.chipDeDuracion,
        )
    }
}

/**
 * Fila de opción con casilla seleccionable: una casilla de Material y, a su derecha, el texto de la
 * opción y, si lo hay, un detalle debajo. La fila entera es la zona de toque.
 *
 * La casilla no tiene manejador propio (`onCheckedChange = null`): el `toggleable` de la fila, con
 * el rol [Role.Checkbox], recoge el toque y avisa con [alCambiar].
 *
 * `mergeDescendants` funde la casilla y sus textos en un solo nodo de cara a los lectores, con
 * [nombre] como `contentDescription`.
 */
@Composable
fun CasillaDelLienzo(
    texto: String,
    nombre: String,
    encendida: Boolean,
    alCambiar: (Boolean) -> Unit,
    detalle: String? = null,
    modificador: Modifier = Modifier.fillMaxWidth(),
) {
    // `toggleable` calls `alCambiar` with the negated value, so a tap while `encendida` is true
    // calls `alCambiar(false)`; the row only shows the new state once the caller recomposes it
    // with that value.
    Row(
        modifier =
            modificador
                .toggleable(value = encendida, role = Role.Checkbox, onValueChange = alCambiar)
                .semantics(mergeDescendants = true) { contentDescription = nombre }
                .padding(vertical = Espacio.xs),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Checkbox(
            checked = encendida,
            onCheckedChange = null,
            colors =
                CheckboxDefaults.colors(
                    checkedColor = MaterialTheme.colorScheme.primary,
                    uncheckedColor = MaterialTheme.colorScheme.outline,
                    checkmarkColor = MaterialTheme.colorScheme.onPrimary,
                ),
        )
        Column(modifier = Modifier.padding(start = Espacio.sm)) {
            Text(text = texto, color = MaterialTheme.colorScheme.onSurface, style = Tipo.chipDeDuracion)
            // The detail line is composed only for a non-null `detalle`, so the row's height
            // changes between the one-line and two-line forms.
            detalle?.let {
                Text(text = it, color = MaterialTheme.colorScheme.onSurfaceVariant, style = Tipo.chipDeEstado)
            }
        }
    }
}

/**
 * Fila de opacidad: rótulo, deslizador y el porcentaje actual.
 */
@Composable
fun FilaDeOpacidad(
    opacidad: Float,
    alCambiar: (Float) -> Unit,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        RotuloDelAjuste(stringResource(R.string.lienzo_opacidad))
        // With the Slider's default range of 0 to 1, `steps = 3` adds three stops between the
        // ends, giving five positions: 0, 0.25, 0.5, 0.75 and 1.
        Slider(
            value = opacidad,
            // Solo avisa cuando el valor cambia de verdad.
            onValueChange = { valor -> if (valor != opacidad) alCambiar(valor) },
            modifier = Modifier
                .weight(1f)
                .padding(horizontal = Espacio.sm),
            steps = 3,
        )
        // The percentage is rounded from the fraction, e.g. 0.75 becomes 75, and is inserted into
        // the `lienzo_opacidad_valor` format string.
        Text(
            text = stringResource(R.string.lienzo_opacidad_valor, (opacidad * 100).roundToInt()),
            color = MaterialTheme.colorScheme.onSurface,
            style = Tipo.chipDeEstado,
        )
    }
}

/**
 * Editor for the carousel's image list: a header with the add button, then either an empty message
 * or the thumbnail strip followed by a counter and move and remove buttons acting on
 * `seleccionada`. Every change goes out through the callbacks.
 */
@Composable
fun ImagenesDelCarrusel(
    imagenes: List<String>,
    medios: MediosDelCarrusel,
    seleccionada: Int,
    copiando: Boolean,
    puedeAgregar: Boolean,
    alAgregar: () -> Unit,
    alSeleccionar: (Int) -> Unit,
    alMover: (Int, Int) -> Unit,
    alQuitar: (Int) -> Unit,
) {
    Column(
        verticalArrangement = Arrangement.spacedBy(Espacio.sm),
        horizontalAlignment = Alignment.Start,
    ) {
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.SpaceBetween,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            RotuloDelAjuste(texto = stringResource(R.string.lienzo_imagenes))
            // Adding is turned off while `copiando` is true, as well as when the caller says
            // `puedeAgregar` is false.
            BotonDelLienzo(
                texto = stringResource(R.string.lienzo_agregar),
                nombre = stringResource(R.string.cd_lienzo_agregar),
                alTocar = alAgregar,
                habilitado = puedeAgregar && !copiando,
            )
        }

        // With an empty list the strip and the action row are not composed at all, so the move and
        // remove buttons never act on an index into an empty list.
        if (imagenes.isEmpty()) {
            Text(
                text = stringResource(R.string.lienzo_sin_medios),
                color = MaterialTheme.colorScheme.onSurfaceVariant,
                style = MaterialTheme.typography.bodyMedium,
            )
        } else {
            LazyRow(horizontalArrangement = Arrangement.spacedBy(Espacio.sm)) {
                // The key joins position and name, so repeated names in `imagenes` still get
                // distinct keys; after a move the positions change, so moved items get new keys
                // and their thumbnail state is rebuilt.
                itemsIndexed(
                    imagenes,
                    key = { indice, nombre -> "$indice-$nombre" },
                ) { indice, nombre ->
                    ItemDelCarrusel(
                        indice = indice,
                        nombre = nombre,
                        imagenes = imagenes,
                        medios = medios,
                        seleccionada = seleccionada,
                        alSeleccionar = alSeleccionar,
                    )
                }
            }

            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // The counter is one-based: with `seleccionada` 0 and three images, the format
                // string receives 1 and 3.
                Text(
                    text = stringResource(R.string.lienzo_cantidad, seleccionada + 1, imagenes.size),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = Tipo.chipDeEstado,
                )
                Spacer(modifier = Modifier.weight(1f))
                // Left is enabled only when `seleccionada > 0`; right only when `seleccionada <
                // imagenes.lastIndex`, so with three images index 2 disables right. Remove has no
                // extra condition beyond the list being non-empty.
                BotonDelLienzo(
                    texto = stringResource(R.string.lienzo_mover_izquierda),
                    nombre = stringResource(R.string.cd_lienzo_mover_izquierda, seleccionada + 1),
                    alTocar = { moverAnteriorDelCarrusel(alMover, seleccionada) },
                    habilitado = seleccionada > 0,
                )
                BotonDelLienzo(
                    texto = stringResource(R.string.lienzo_mover_derecha),
                    nombre = stringResource(R.string.cd_lienzo_mover_derecha, seleccionada + 1),
                    alTocar = { moverSiguienteDelCarrusel(alMover, seleccionada) },
                    habilitado = seleccionada < imagenes.lastIndex,
                )
                BotonDelLienzo(
                    texto = stringResource(R.string.lienzo_quitar),
                    nombre = stringResource(R.string.cd_lienzo_quitar, seleccionada + 1),
                    alTocar = { quitarDelCarrusel(alQuitar, seleccionada) },
                )
            }
        }
    }
}

/**
 * Returns without calling `alMover` when `seleccionada` is 0 or negative, so it never asks for a
 * move to index -1; for index 2 it calls `alMover(2, 1)`.
 */
private fun moverAnteriorDelCarrusel(alMover: (Int, Int) -> Unit, seleccionada: Int) {
    if (seleccionada <= 0) return
    alMover(seleccionada, seleccionada - 1)
}

/**
 * Only a negative index is rejected here; the upper bound comes from the right button's
 * `habilitado`. With three images and index 1 it calls `alMover(1, 2)`.
 */
private fun moverSiguienteDelCarrusel(
    alMover: (Int, Int) -> Unit,
    seleccionada: Int,
) {
    if (seleccionada < 0) return
    alMover(seleccionada, seleccionada + 1)
}

/**
 * A negative index is ignored; any other index is passed unchanged to `alQuitar`.
 */
private fun quitarDelCarrusel(
    alQuitar: (Int) -> Unit,
    seleccionada: Int,
) {
    if (seleccionada < 0) return
    alQuitar(seleccionada)
}

/** Un lugar de la fila de miniaturas: la imagen [indice] de [imagenes], elegida si es la [seleccionada]. */
@Composable
internal fun ItemDelCarrusel(
    indice: Int,
    nombre: String,
    imagenes: List<String>,
    medios: MediosDelCarrusel,
    seleccionada: Int,
    alSeleccionar: (Int) -> Unit,
) = MiniaturaDelCarrusel(
    nombre = nombre,
    medios = medios,
    elegida = indice == seleccionada,
    nombreAccesible = stringResource(R.string.cd_lienzo_imagen, indice + 1, imagenes.size),
    alTocar = { alSeleccionar(indice) },
)

/** Una miniatura cuadrada del carrusel; el borde es de acento y más grueso cuando está elegida. */
@Composable
fun MiniaturaDelCarrusel(
    nombre: String,
    medios: MediosDelCarrusel,
    elegida: Boolean,
    nombreAccesible: String,
    alTocar: () -> Unit,
) {
    // The thumbnail's dp size is converted to pixels for the current density, so the decode is
    // requested at the pixel size the square is drawn at.
    val tamaño = LsSize.listItem
    val ladoPx = with(LocalDensity.current) { tamaño.roundToPx() }
    // `produceState` starts at null and restarts the decode whenever `nombre` or `ladoPx` changes;
    // the work runs on the IO dispatcher, and a null result from `medios.miniatura` keeps the
    // placeholder.
    val bitmap by produceState<ImageBitmap?>(null, nombre, ladoPx) {
        value = withContext(Dispatchers.IO) {
            medios.miniatura(nombre, ladoPx)?.asImageBitmap()
        }
    }
    // The chosen thumbnail gets the primary color and `Trazo.grueso`; the others get
    // `outlineVariant` and `Trazo.fino`.
    Box(
        modifier = Modifier
            .size(tamaño)
            .cromo(
                forma = MaterialTheme.shapes.small,
                fondo = Cromo.hundido,
                borde = if (elegida) MaterialTheme.colorScheme.primary
                    else MaterialTheme.colorScheme.outlineVariant,
                grosor = if (elegida) Trazo.grueso else Trazo.fino,
            )
            .clickable(onClick = alTocar)
            .semantics(mergeDescendants = true) {
                role = Role.Button
                contentDescription = nombreAccesible
                selected = elegida
            },
        contentAlignment = Alignment.Center,
    ) {
        // `bitmap!!` is needed because a `by`-delegated property cannot be smart-cast after the
        // null check.
        if (bitmap != null) {
            Image(
                bitmap = bitmap!!,
                contentDescription = null,
                modifier = Modifier
                    .fillMaxSize()
                    .clip(MaterialTheme.shapes.small),
                contentScale = ContentScale.Crop,
            )
        } else {
            // Sin miniatura, el hueco se rellena con el fondo hundido.
            Box(modifier = Modifier.fillMaxSize().background(Cromo.hundido))
        }
    }
}

// Controles para el intervalo y el sentido del carrusel.
@Composable
fun AjustesDeLaAnimacion(
    carrusel: Carrusel,
    alCambiar: (Carrusel) -> Unit,
) {
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        RotuloDelAjuste(stringResource(R.string.lienzo_intervalo))
        Row(
            horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips),
            verticalAlignment = Alignment.Top,
        ) {
            // Seconds come from integer division of the millisecond interval, e.g. 3000 becomes 3;
            // any remainder below a full second is dropped.
            for (intervalo in Carrusel.INTERVALOS_MS) {
                val segundos = (intervalo / 1_000L).toInt()
                // The tap lambda is remembered against `alCambiar`, `carrusel` and `intervalo`, so
                // it is kept across recompositions but rebuilt whenever the carousel changes, and
                // its `copy` always starts from the current value.
                ChipDelLienzo(
                    texto = stringResource(R.string.lienzo_intervalo_valor, segundos),
                    nombre = stringResource(R.string.cd_lienzo_intervalo, segundos),
                    elegido = carrusel.intervaloMs == intervalo,
                    alTocar = remember(alCambiar, carrusel, intervalo) {
                        { alCambiar(carrusel.copy(intervaloMs = intervalo)) }
                    },
                )
            }
        }

        RotuloDelAjuste(stringResource(R.string.lienzo_sentido))
        Row(
            horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips),
            verticalAlignment = Alignment.Top,
        ) {
            // Each direction chip is chosen only when `carrusel.sentido` equals its value; the two
            // chips each replace only `sentido` and leave the rest of the carousel as is.
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_sentido_izquierda_derecha),
                nombre = stringResource(R.string.cd_lienzo_sentido_izquierda_derecha),
                elegido = carrusel.sentido == SentidoDelSlide.IZQUIERDA_A_DERECHA,
                alTocar = remember(alCambiar, carrusel) {
                    { alCambiar(carrusel.copy(sentido = SentidoDelSlide.IZQUIERDA_A_DERECHA)) }
                },
            )
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_sentido_derecha_izquierda),
                nombre = stringResource(R.string.cd_lienzo_sentido_derecha_izquierda),
                elegido = carrusel.sentido == SentidoDelSlide.DERECHA_A_IZQUIERDA,
                alTocar = remember(alCambiar, carrusel) {
                    { alCambiar(carrusel.copy(sentido = SentidoDelSlide.DERECHA_A_IZQUIERDA)) }
                },
            )
        }
    }
}

/** Opciones de encuadre de las fotos (cubrir/contener). */

@Composable
internal fun AjustesDelEncuadre(carrusel: Carrusel, alCambiar: (Carrusel) -> Unit) {
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm)) {
        RotuloDelAjuste(stringResource(R.string.lienzo_encuadre))
        Row(horizontalArrangement = Arrangement.spacedBy(Espacio.huecoDeLosChips)) {
            // These tap lambdas are not remembered and are rebuilt on every recomposition; each
            // replaces only `encuadre` in a copy of the current carousel.
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_cubrir),
                nombre = stringResource(R.string.cd_lienzo_cubrir),
                elegido = carrusel.encuadre == Encuadre.CUBRIR,
                alTocar = { alCambiar(carrusel.copy(encuadre = Encuadre.CUBRIR)) },
            )
            ChipDelLienzo(
                texto = stringResource(R.string.lienzo_contener),
                nombre = stringResource(R.string.cd_lienzo_contener),
                elegido = carrusel.encuadre == Encuadre.CONTENER,
                alTocar = { alCambiar(carrusel.copy(encuadre = Encuadre.CONTENER)) },
            )
        }
    }
}

/**
 * Previa en vivo del carrusel sobre un reloj local.
 */
@Composable
fun PreviaDelCarrusel(
    carrusel: Carrusel,
    medios: MediosDelCarrusel,
    orientacion: Orientacion,
) {
    // Until the background load finishes this map is empty, so the first frames draw nothing but
    // the sunken fill and the label.
    val imagenes = recordarLosMedios(carrusel.imagenes, medios)

    // The elapsed time lives in state held across recompositions; each write recomposes the
    // preview so the step and the placements are worked out again.
    val transcurrido = remember { mutableLongStateOf(0L) }
    // The clock restarts from 0 whenever the image list, the interval or the direction changes, so
    // the preview starts again from its first step; a change of `encuadre` alone does not restart
    // it.
    LaunchedEffect(carrusel.imagenes, carrusel.intervaloMs, carrusel.sentido) {
        // `elapsedRealtime` is a monotonic clock, so changes to the wall clock do not make the
        // preview jump.
        val arranque = SystemClock.elapsedRealtime()
        transcurrido.longValue = 0L
        // The loop has no exit of its own; it ends when the effect is cancelled, either by leaving
        // the composition or by a key change, because `delay` is cancellable.
        while (true) {
            // Elapsed time is read from the clock rather than adding up the cadence, so a late
            // tick does not make the preview drift: the next reading is still the true time since
            // `arranque`.
            delay(LienzoDelCarrusel.CADENCIA_MS)
            transcurrido.longValue = SystemClock.elapsedRealtime() - arranque
        }
    }

    // The width is fixed and the height follows the orientation's ratio, computed in float to
    // avoid integer division; e.g. `ancho` 1080 and `alto` 1920 give 0.5625. `clipToBounds` cuts
    // off any part of a placement that falls outside the frame.
    Box(
        modifier = Modifier
            .width(LsSize.previaDelLienzo)
            .aspectRatio(orientacion.ancho.toFloat() / orientacion.alto)
            .clipToBounds()
            .cromo(
                MaterialTheme.shapes.small,
                Cromo.hundido,
                MaterialTheme.colorScheme.outlineVariant,
            ),
        contentAlignment = Alignment.TopStart,
    ) {
        // `BoxWithConstraints` supplies the preview's real size in pixels, which both the
        // placement step and the drawing use.
        BoxWithConstraints(modifier = Modifier.fillMaxSize()) {
            val anchoPx = constraints.maxWidth
            val altoPx = constraints.maxHeight
            // The current step is derived from the image count, the interval, the transition
            // length from `Movimiento` and the elapsed time, so the preview uses the same
            // transition duration as the motion theme.
            val paso = CarruselEnElTiempo.paso(
                cantidad = carrusel.imagenes.size,
                intervaloMs = carrusel.intervaloMs,
                transicionMs = Movimiento.transicionDelCarrusel.toLong(),
                msTranscurridos = transcurrido.longValue,
            )

            // Remembered per loaded map; it reports a bitmap's pixel size, or null for a name
            // whose bitmap is not yet loaded or failed to decode.
            val dimensionesDe = remember(imagenes) {
                { nombre: String ->
                    val bitmap = imagenes[nombre]
                    if (bitmap != null) {
                        Medida(ancho = bitmap.width, alto = bitmap.height)
                    } else {
                        null
                    }
                }
            }
            // Placements are worked out on every recomposition, that is on every clock tick, using
            // the preview's pixel size and the loaded sizes.
            val colocadas = CuadroDelCarrusel.colocaciones(
                carrusel = carrusel,
                paso = paso,
                ancho = anchoPx,
                alto = altoPx,
                medidaDe = dimensionesDe,
            )
            DibujoDelCarrusel(
                colocaciones = colocadas,
                imagenes = imagenes,
                modificador = Modifier.fillMaxSize(),
            )
        }

        // The label sits at the top-start corner over the drawing, on a partly see-through sunken
        // background so it stays readable over the images.
        Text(
            text = stringResource(R.string.lienzo_previa).uppercase(Locale.ROOT),
            modifier = Modifier
                .align(Alignment.TopStart)
                .padding(Espacio.xs)
                .background(
                    color = Cromo.hundido.copy(alpha = 0.72f),
                    shape = MaterialTheme.shapes.small,
                )
                .padding(horizontal = Espacio.xs, vertical = Espacio.xs),
            color = MaterialTheme.colorScheme.onSurface,
            style = Tipo.micro,
        )
    }
}

/** Carga en segundo plano las imágenes de [nombres]; hasta entonces devuelve un mapa vacío. */
@Composable
fun recordarLosMedios(nombres: List<String>, medios: MediosDelCarrusel): Map<String, ImageBitmap> =
    produceState(initialValue = mapOf<String, ImageBitmap>(), nombres, medios) {
        // The whole map is replaced in one step once every name is decoded, and the load starts
        // again when `nombres` or `medios` changes.
        value = withContext(Dispatchers.IO) { cargarMedios(nombres, medios) }
    }.value

/**
 * Decodifica cada nombre, acotado a [LADO_DE_DECODIFICACION]; los que faltan o no se pueden
 * leer quedan fuera del mapa.
 */
internal fun cargarMedios(nombres: List<String>, medios: MediosDelCarrusel): Map<String, ImageBitmap> =
    nombres.distinct().mapNotNull { nombre ->
        medios.decodificar(nombre, LADO_DE_DECODIFICACION, LADO_DE_DECODIFICACION)
            ?.let { nombre to it.asImageBitmap() }
    }.toMap()

/**
 * Todas las piezas del carrusel en un mismo `Canvas`.
 */
@Composable
fun DibujoDelCarrusel(
    colocaciones: List<ImagenColocada>,
    imagenes: Map<String, ImageBitmap>,
    modificador: Modifier = Modifier,
) {
    // Placements are drawn in list order, so later entries paint over earlier ones.
    Canvas(modificador) {
        for (colocada in colocaciones) {
            // A placement whose bitmap is not in the map is skipped, so unloaded or unreadable
            // images leave a gap instead of failing.
            val bitmap = imagenes[colocada.nombre] ?: continue
            // Position and size are rounded to whole pixels, and each side is kept at least 1 so a
            // shrinking placement still gets a valid size; e.g. a width of 0.4 rounds to 0 and
            // becomes 1.
            drawImage(
                bitmap,
                dstOffset = IntOffset(colocada.izquierda.roundToInt(), colocada.arriba.roundToInt()),
                dstSize = IntSize(
                    colocada.ancho.roundToInt().coerceAtLeast(1),
                    colocada.alto.roundToInt().coerceAtLeast(1),
                ),
                filterQuality = FilterQuality.Medium,
            )
        }
    }
}

/** El ícono `+`, dibujado con dos líneas. */
@Composable
fun IconoDeAgregar(modificador: Modifier = Modifier) {
    // The ink is `onPrimary`, so the icon is meant to sit on a primary-colored surface.
    val tinta = MaterialTheme.colorScheme.onPrimary
    Canvas(modificador.size(Icono.grande)) {
        // The same `centro` serves as the x of the vertical stroke and the y of the horizontal
        // one; it marks the middle of both axes only when the canvas is square, as
        // `size(Icono.grande)` sets it.
        val centro = size.minDimension / 2f
        // The stroke is 12% of the shorter side, and each line runs from 18% to 82% of the side;
        // on a 48 px canvas that is a 5.76 px stroke from 8.64 to 39.36, with round caps adding
        // half a stroke at each end.
        val grueso = size.minDimension * 0.12f
        drawLine(
            tinta,
            start = Offset(centro, size.height * 0.18f),
            end = Offset(centro, size.height * 0.82f),
            strokeWidth = grueso,
            cap = StrokeCap.Round,
        )
        drawLine(
            tinta,
            start = Offset(size.width * 0.18f, centro),
            end = Offset(size.width * 0.82f, centro),
            strokeWidth = grueso,
            cap = StrokeCap.Round,
        )
    }
}
