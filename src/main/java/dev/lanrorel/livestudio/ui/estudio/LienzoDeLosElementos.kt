package dev.lanrorel.livestudio.ui.estudio

import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.animateDpAsState
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInHorizontally
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutHorizontally
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.role
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AjustesDelMarcador
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.EditorDelLienzo
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.EstadoDelEditor
import dev.lanrorel.livestudio.core.enElLugar
import dev.lanrorel.livestudio.core.LugarEnElCuadro
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.MarcoDelElemento
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.TipoDeWidget
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Aparicion
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Opacidad
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

import java.util.Locale

import kotlin.math.roundToInt

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

// Duración, en ms, de la entrada y la salida de la hoja del panel.
private const val DURACION_DE_LA_HOJA = 350

/** Alto máximo de la hoja, como fracción del alto disponible. */
private const val FRACCION_DE_LA_HOJA = 0.62f

/**
 * Ancho de la hoja cuando la pantalla es lateral, como fracción del ancho disponible: el cuadro
 * de la escena le cede ese espacio y se recentra a su izquierda.
 */
private const val FRACCION_LATERAL_DE_LA_HOJA = 0.40f

/**
 * El lienzo donde se editan los elementos de la capa, encima de la vista en vivo.
 *
 * Cada cambio pasa por [EditorDelLienzo] y se entrega con [alCambiarLaCapa].
 *
 * @param nombreDeLaEscena título de la barra; `null` deja el título genérico del lienzo.
 * @param alCambiarOrientacion `null` deja la barra sin el botón de girar.
 */
@Composable
fun LienzoDeLosElementos(
    capa: List<ElementoDeLaCapa>,
    orientacion: Orientacion,
    alCambiarLaCapa: (List<ElementoDeLaCapa>) -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
    marcador: MarcadorEnElLienzo = MarcadorEnElLienzo(),
    alCambiarLosAjustesDelMarcador: (AjustesDelMarcador) -> Unit = {},
    nombreDeLaEscena: String? = null,
    alCambiarOrientacion: ((Orientacion) -> Unit)? = null,
) {
    // The context is read here once and reused by the media store, by the image copy and by the
    // marker measurement below.
    val contexto = LocalContext.current
    // Keyed on the context, so the media store is rebuilt only when a different context arrives.
    val medios = remember(contexto) { MediosDelCarrusel.enLaApp(contexto.filesDir) }
    // Coroutines launched in this scope are cancelled when the canvas leaves the composition,
    // which also stops an image copy still running.
    val alcance = rememberCoroutineScope()

    // Si la capa viene vacía, el editor arranca con un carrusel.
    val estado = remember {
        // Remembered without keys: the capa parameter is read only on the first composition, and
        // later values passed by the caller do not replace this state. An empty capa starts with a
        // single Carrusel whose id is "carrusel".
        mutableStateOf(
            EstadoDelEditor(capa.ifEmpty { listOf(Carrusel("carrusel")) }),
        )
    }

    // Mientras se copian las imágenes elegidas.
    var copiando by remember { mutableStateOf(false) }

    // La imagen del carrusel que se ve en el panel; vive fuera de `EstadoDelEditor`.
    val imagenEnFoco = remember { mutableIntStateOf(0) }

    // Set by the gesture-start callback passed to CuadroDelAire and cleared by the gesture-end
    // one. While it is true the top bar, the add menu and the position readout are hidden.
    var gestoEnCurso by remember { mutableStateOf(false) }

    // La capa de antes del arrastre, para soltarlo como un solo cambio.
    var antesDelGesto by remember { mutableStateOf<List<ElementoDeLaCapa>?>(null) }

    // Only a chosen Carrusel yields images; any other chosen element, or none, leaves the list
    // empty.
    val carrusel = estado.value.elegido as? Carrusel
    val imagenes = carrusel?.imagenes.orEmpty()
    // The focused index is clamped to the current image list. For example, with 3 images and a
    // stored index of 5 the result is 2. With no images the upper bound is lifted to 0, because
    // coerceIn(0, -1) would throw.
    val enFoco = imagenEnFoco.intValue.coerceIn(0, (imagenes.size - 1).coerceAtLeast(0))

    // Starts as null and is recomputed whenever the marker data, teams or settings change. The
    // context is not a key, so a context change alone does not restart it.
    val naturalDelMarcador by produceState<Float?>(
        null,
        marcador.datos,
        marcador.equipos,
        marcador.ajustes,
    ) {
        // Calls the function of the same name, not the property being declared, and runs it on the
        // Default dispatcher so the measurement stays off the main thread.
        value = withContext(Dispatchers.Default) { naturalDelMarcador(contexto, marcador) }
    }

    // Cada cambio del panel se acota a su modelo, se ajusta en el panel y se entrega.
    fun publicar(nuevo: ElementoDeLaCapa) {
        // The element is clamped to its model before the editor fits it into the panel, so the
        // caller is always handed the clamped version.
        estado.value = EditorDelLienzo.ajustarEnElPanel(estado.value, nuevo.acotadoAlModelo())
        alCambiarLaCapa(estado.value.elementos)
    }

    // Aplica un estado ya calculado por [EditorDelLienzo]; si no cambió nada, no hace nada.
    fun aplicar(nuevo: EstadoDelEditor) {
        // An undo, redo or other action that returns an equal state is dropped. This keeps the
        // image focus and avoids notifying the caller for nothing.
        if (nuevo == estado.value) return
        estado.value = nuevo
        // The chosen element may have changed, so focus goes back to the first image.
        imagenEnFoco.intValue = 0
        alCambiarLaCapa(nuevo.elementos)
    }

    // Lets the user pick up to Carrusel.MAXIMO_DE_IMAGENES images. An empty result, for example
    // when the picker is closed without a choice, does nothing.
    val lanzarSelector = rememberLauncherForActivityResult(
        ActivityResultContracts.PickMultipleVisualMedia(Carrusel.MAXIMO_DE_IMAGENES),
    ) { elegidas ->
        if (elegidas.isEmpty()) return@rememberLauncherForActivityResult
        // The copy runs in the composition scope, so leaving the canvas cancels it.
        alcance.launch {
            copiando = true
            try {
                // The files are copied on the IO dispatcher, and the paths they were copied to are
                // returned.
                val rutas = withContext(Dispatchers.IO) { medios.copiar(contexto, elegidas) }
                // The state is read again after the copy. If the panel was closed meanwhile, or
                // now shows something other than a carrusel, the copied paths are not added.
                val enElPanel = estado.value.enElPanel as? Carrusel ?: return@launch
                // New paths are appended after the existing images. Because they go through
                // publicar, the result is clamped to the model and reported to the caller.
                publicar(enElPanel.copy(imagenes = enElPanel.imagenes + rutas))
            } finally {
                // The flag is cleared on success, on the early return above and on failure or
                // cancellation.
                copiando = false
            }
        }
    }

    // Runs on every drag step. It only replaces the element's position through conLaCapa and does
    // not notify the caller; the change is reported when the frame is released.
    val alCambiarLugar = { id: String, lugar: LugarEnElCuadro ->
        estado.value = EditorDelLienzo.conLaCapa(
            estado.value,
            estado.value.elementos.map { if (it.id == id) it.enElLugar(lugar) else it },
        )
    }

    // With the snapshot taken at gesture start, soltarElArrastre can turn the whole drag into one
    // change. If no snapshot exists, the caller is still notified with the current elements.
    val alSoltarElRecuadro = {
        antesDelGesto?.let { estado.value = EditorDelLienzo.soltarElArrastre(estado.value, it) }
        antesDelGesto = null
        alCambiarLaCapa(estado.value.elementos)
    }

    // Selecting another element resets focus, since the previous index belonged to a different
    // carousel.
    val alSeleccionarElemento = { id: String ->
        estado.value = EditorDelLienzo.seleccionar(estado.value, id)
        imagenEnFoco.intValue = 0
    }

    // Uses the carrusel captured in this composition. The image is removed and then reinserted,
    // for example [a, b, c] from 0 to 2 gives [b, c] and then [b, c, a]. Focus follows the moved
    // image.
    val alMoverImagen = { desde: Int, hacia: Int ->
        if (carrusel != null) {
            val lote = carrusel.imagenes.toMutableList()
            lote.add(hacia, lote.removeAt(desde))
            imagenEnFoco.intValue = hacia
            publicar(carrusel.copy(imagenes = lote))
        }
    }

    // Focus stays on the same index, clamped to the shorter list. Removing index 2 of 3 images
    // leaves 2 images, so focus becomes 1. Removing the only image leaves focus at 0.
    val alQuitarImagen = { indice: Int ->
        if (carrusel != null) {
            val lote = carrusel.imagenes.filterIndexed { i, _ -> i != indice }
            imagenEnFoco.intValue = indice.coerceAtMost((lote.size - 1).coerceAtLeast(0))
            publicar(carrusel.copy(imagenes = lote))
        }
    }

    // The check is on identity: agregar returns the same state instance when nothing was added,
    // and in that case nothing is published.
    val alAgregar = { tipo: TipoDeWidget ->
        val nuevo = EditorDelLienzo.agregar(estado.value, tipo)
        if (nuevo !== estado.value) {
            estado.value = nuevo
            imagenEnFoco.intValue = 0
            alCambiarLaCapa(nuevo.elementos)
        }
    }

    // The element whose panel is open drives the sheet, the side reserve and whether the controls
    // show.
    val panelAbierto = estado.value.enElPanel
    // El último elemento abierto, para que la hoja conserve su contenido mientras sale.
    val ultimoPanel = remember { mutableStateOf<ElementoDeLaCapa?>(null) }
    // Written during composition and never cleared, so the sheet keeps its last element after
    // panelAbierto becomes null.
    if (panelAbierto != null) ultimoPanel.value = panelAbierto

    // A veil over the live view, made from the scrim colour at the Opacidad.velo alpha. The empty
    // tap detector consumes taps that reach the background.
    Box(
        modificador
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.scrim.copy(alpha = Opacidad.velo))
            // Los toques sobre el fondo no pasan a lo que queda debajo.
            .pointerInput(Unit) { detectTapGestures { } },
    ) {
        // Width over height of the scene, for example 1920 by 1080 gives about 1.78.
        val proporcion = orientacion.ancho.toFloat() / orientacion.alto.toFloat()

        BoxWithConstraints(Modifier.fillMaxSize()) {
            // The layout counts as lateral whenever the available width is greater than the
            // height; that choice sets the sheet side, its width and the frame's reserve.
            val enLateral = maxWidth > maxHeight

            val anchoDeLaHojaLateral = maxWidth * FRACCION_LATERAL_DE_LA_HOJA
            // El espacio que el cuadro le deja a la hoja; solo en lateral y con el panel abierto.
            val reservaDelCuadro by animateDpAsState(
                targetValue = if (enLateral && panelAbierto != null) anchoDeLaHojaLateral else 0.dp,
                animationSpec = tween(DURACION_DE_LA_HOJA),
                label = "reservaDelCuadro",
            )
            // In portrait the sheet may grow to 62% of the available height.
            val altoMaximoDeLaHoja = maxHeight * FRACCION_DE_LA_HOJA

            // El cuadro de la escena, centrado en el espacio que queda y con su proporción.
            BoxWithConstraints(
                Modifier.fillMaxSize().padding(end = reservaDelCuadro),
                contentAlignment = Alignment.Center,
            ) {
                // The width is the smaller of the available width and the width the height allows,
                // and the ratio then sets the height. For example, 400 by 300 dp at 1.78 gives
                // min(400, 533) = 400 wide and 225 high, so the frame always fits.
                Box(
                    Modifier
                        .width(minOf(maxWidth, maxHeight * proporcion))
                        .aspectRatio(proporcion),
                    contentAlignment = Alignment.TopStart,
                ) {
                    // The arguments are positional. After the frame-release callback come
                    // deselect, a flag that is true only with no open panel and no gesture, open
                    // panel, bring forward, duplicate, remove, gesture start and gesture end.
                    CuadroDelAire(
                        estado.value,
                        medios,
                        marcador,
                        naturalDelMarcador,
                        proporcion,
                        alSeleccionarElemento,
                        alCambiarLugar,
                        alSoltarElRecuadro,
                        { estado.value = EditorDelLienzo.deseleccionar(estado.value) },
                        panelAbierto == null && !gestoEnCurso,
                        { estado.value = EditorDelLienzo.abrirElPanel(estado.value) },
                        {
                            // Acts only with a selection. It goes through aplicar, so an unchanged
                            // result is dropped.
                            estado.value.seleccionadoId?.let { id ->
                                aplicar(EditorDelLienzo.traerAdelante(estado.value, id))
                            }
                        },
                        {
                            // Duplicates only the selected element, again through aplicar.
                            estado.value.seleccionadoId?.let { id ->
                                aplicar(EditorDelLienzo.duplicar(estado.value, id))
                            }
                        },
                        {
                            // Removes only the selected element; aplicar then resets the image
                            // focus.
                            estado.value.seleccionadoId?.let { id ->
                                aplicar(EditorDelLienzo.quitar(estado.value, id))
                            }
                        },
                        {
                            // The elements are stored before the gesture changes them, so the
                            // release can use them as the point to undo to.
                            antesDelGesto = estado.value.elementos
                            gestoEnCurso = true
                        },
                        { gestoEnCurso = false },
                    )
                }
            }

            // Los controles se esconden con el panel abierto y durante un gesto.
            val conLosControles = panelAbierto == null && !gestoEnCurso

            // The bar fades in over 200 ms and out over 150 ms.
            AnimatedVisibility(
                visible = conLosControles,
                enter = fadeIn(tween(200)),
                exit = fadeOut(tween(150)),
                modifier = Modifier.align(Alignment.TopStart),
            ) {
                // Undo and redo are enabled from the editor's history flags, and both go through
                // aplicar.
                BarraSuperior(
                    nombre = nombreDeLaEscena ?: stringResource(R.string.lienzo_titulo),
                    orientacion = orientacion,
                    alCambiarOrientacion = alCambiarOrientacion,
                    alCerrar = alCerrar,
                    puedeDeshacer = estado.value.puedeDeshacer,
                    puedeRehacer = estado.value.puedeRehacer,
                    alDeshacer = { aplicar(EditorDelLienzo.deshacer(estado.value)) },
                    alRehacer = { aplicar(EditorDelLienzo.rehacer(estado.value)) },
                    modificador = Modifier.padding(LsSize.screen),
                )
            }

            // The same condition that hides the top bar hides the readout and the add controls.
            if (conLosControles) {
                // The readout shows only while some element is chosen.
                estado.value.elegido?.let { elegido ->
                    // Posición y tamaño del elegido, en por ciento del cuadro.
                    val cuadro = MarcoDelElemento.dibujado(
                        elegido.lugar,
                        if (elegido is Marcador) naturalDelMarcador else null,
                        proporcion,
                    )
                    // Each fraction becomes a whole percent, for example an x of 0.333 shows as
                    // 33. A marker is measured with its natural size, and other elements with
                    // null.
                    Text(
                        stringResource(
                            R.string.lienzo_fracciones,
                            (cuadro.x * 100f).roundToInt(),
                            (cuadro.y * 100f).roundToInt(),
                            (cuadro.ancho * 100f).roundToInt(),
                            (cuadro.alto * 100f).roundToInt(),
                        ),
                        modifier = Modifier
                            .align(Alignment.BottomCenter)
                            .padding(bottom = LsSize.screen),
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = Tipo.chipDeEstado,
                    )
                }

                // The add menu stacks above its button in the bottom-end corner, aligned to the
                // end.
                Column(
                    Modifier
                        .align(Alignment.BottomEnd)
                        .padding(LsSize.screen),
                    verticalArrangement = Arrangement.spacedBy(Espacio.sm),
                    horizontalAlignment = Alignment.End,
                ) {
                    // The menu's visibility comes from tiposALaVista in the editor state, so it is
                    // part of that state and not local UI state.
                    AnimatedVisibility(
                        visible = estado.value.tiposALaVista,
                        enter = fadeIn(tween(Aparicion.entradaMs)) + slideInVertically(tween(Aparicion.entradaMs)) { it / 2 },
                        exit = fadeOut(tween(Aparicion.salidaMs)) + slideOutVertically(tween(Aparicion.salidaMs)) { it / 2 },
                    ) {
                        // Only the types the editor reports as available are listed; picking one
                        // goes through alAgregar.
                        MenuDeTipos(EditorDelLienzo.tiposDisponibles(estado.value), alAgregar)
                    }
                    // The button hands over the new open value, and the editor state records it.
                    BotonFlotanteDeAgregar(abierto = estado.value.tiposALaVista) { abierto ->
                        estado.value = EditorDelLienzo.conLosTipos(estado.value, abierto)
                    }
                }
            }

            // En lateral la hoja entra por la derecha; en vertical, desde abajo.
            AnimatedVisibility(
                visible = panelAbierto != null,
                enter = fadeIn(tween(DURACION_DE_LA_HOJA)) +
                    if (enLateral) slideInHorizontally(tween(DURACION_DE_LA_HOJA)) { it }
                    else slideInVertically(tween(DURACION_DE_LA_HOJA)) { it },
                exit = fadeOut(tween(DURACION_DE_LA_HOJA)) +
                    if (enLateral) slideOutHorizontally(tween(DURACION_DE_LA_HOJA)) { it }
                    else slideOutVertically(tween(DURACION_DE_LA_HOJA)) { it },
                modifier = Modifier.fillMaxSize(),
            ) {
                // PanelDelElemento needs a non-null element, and this content is still composed
                // during the exit animation, after panelAbierto has become null. The last open
                // element is shown while the sheet leaves.
                val panelEnLaHoja = panelAbierto ?: ultimoPanel.value ?: return@AnimatedVisibility
                // In lateral the sheet sits at the centre of the right edge, and in portrait at
                // the bottom centre.
                Box(
                    Modifier.fillMaxSize(),
                    contentAlignment = if (enLateral) Alignment.CenterEnd else Alignment.BottomCenter,
                ) {
                    // Tocar fuera de la hoja cierra el panel.
                    Box(
                        Modifier
                            .fillMaxSize()
                            .pointerInput(Unit) {
                                // This box is composed before the panel, so the panel lies above
                                // it and only taps outside the sheet close it.
                                detectTapGestures {
                                    estado.value = EditorDelLienzo.cerrarElPanel(estado.value)
                                }
                            },
                    )
                    // Panel edits go through publicar, so they are clamped and reported. The sheet
                    // gets a fixed width only in lateral, and in portrait it is bounded by the
                    // maximum height passed here.
                    PanelDelElemento(
                        panelEnLaHoja,
                        medios,
                        orientacion,
                        marcador,
                        altoMaximoDeLaHoja,
                        enFoco,
                        copiando,
                        { publicar(it) },
                        alCambiarLosAjustesDelMarcador,
                        { lanzarSelector.launch(PedidoDeImagenes.TIPO) },
                        { imagenEnFoco.intValue = it },
                        alMoverImagen,
                        alQuitarImagen,
                        { estado.value = EditorDelLienzo.cerrarElPanel(estado.value) },
                        if (enLateral) Modifier.width(anchoDeLaHojaLateral) else Modifier,
                        enLateral,
                    )
                }
            }
        }
    }
}

/**
 * La barra de arriba del cuadro: el nombre de la escena, deshacer y rehacer, girar (cuando se
 * puede) y el botón de listo.
 */
@Composable
private fun BarraSuperior(
    nombre: String,
    orientacion: Orientacion,
    alCambiarOrientacion: ((Orientacion) -> Unit)?,
    alCerrar: () -> Unit,
    puedeDeshacer: Boolean,
    puedeRehacer: Boolean,
    alDeshacer: () -> Unit,
    alRehacer: () -> Unit,
    modificador: Modifier = Modifier,
) {
    // The bar's shape, fill and outline come from the cromo modifier, with padding inside it.
    Row(
        modificador.cromo(
            MaterialTheme.shapes.large,
            Cromo.pieza,
            MaterialTheme.colorScheme.outlineVariant,
        ).padding(horizontal = Espacio.md, vertical = Espacio.sm),
        horizontalArrangement = Arrangement.spacedBy(Espacio.sm),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // Uppercasing with Locale.ROOT gives the same result on every device language.
        Text(
            text = nombre.uppercase(Locale.ROOT),
            color = MaterialTheme.colorScheme.onSurface,
            style = Tipo.etiquetaEnMayusculas,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            // El nombre se recorta antes de empujar a los botones.
            modifier = Modifier.weight(1f, fill = false),
        )
        // Disabled when the editor has nothing to undo.
        BotonDeIconoDelLienzo(
            iconoDeDeshacer,
            stringResource(R.string.cd_lienzo_deshacer),
            alDeshacer,
            puedeDeshacer,
        )
        // Disabled when the editor has nothing to redo.
        BotonDeIconoDelLienzo(
            iconoDeRehacer,
            stringResource(R.string.cd_lienzo_rehacer),
            alRehacer,
            puedeRehacer,
        )
        // Solo donde se puede girar la escena.
        if (alCambiarOrientacion != null) {
            // Each tap asks for the opposite orientation; the new value comes back through the
            // orientacion parameter.
            BotonDeGirar(
                stringResource(R.string.cd_orientacion),
                true,
                { alCambiarOrientacion(orientacion.laOtra) },
            )
        }
        // The done button is the only primary button in the bar and closes the canvas through
        // alCerrar.
        BotonDelLienzo(
            stringResource(R.string.lienzo_listo),
            stringResource(R.string.cd_lienzo_cerrar),
            alCerrar,
            primario = true,
        )
    }
}

/** El botón redondo que muestra u oculta el menú de tipos de widget. */
@Composable
private fun BotonFlotanteDeAgregar(
    abierto: Boolean,
    alTocar: (Boolean) -> Unit,
) {
    // The accessibility description switches between closing the menu and adding a widget.
    val nombre = stringResource(
        if (abierto) R.string.cd_lienzo_cerrar_tipos else R.string.cd_lienzo_agregar_widget,
    )
    // A tap reports the opposite of the current state, and the caller decides what to store.
    Box(
        Modifier
            .size(Espacio.toqueGrande)
            .cromo(formaRedonda, MaterialTheme.colorScheme.primary)
            .clickable { alTocar(!abierto) }
            .semantics(mergeDescendants = true) {
                // The merged semantics present the round box and its icon as one button with a
                // single description.
                role = Role.Button
                contentDescription = nombre
            },
        contentAlignment = Alignment.Center,
    ) {
        IconoDeAgregar()
    }
}

/** Los tipos de widget que se pueden agregar; tocar uno lo agrega. */
@Composable
private fun MenuDeTipos(
    tipos: List<TipoDeWidget>,
    alElegir: (TipoDeWidget) -> Unit,
) {
    // Types are shown in the order the list gives them.
    Column(
        Modifier
            .cromo(
                MaterialTheme.shapes.large,
                Cromo.pieza,
                MaterialTheme.colorScheme.outlineVariant,
            )
            .padding(Espacio.sm),
        verticalArrangement = Arrangement.spacedBy(Espacio.xs),
    ) {
        // Each entry has a visible name and a separate, longer description for accessibility.
        tipos.forEach { tipo ->
            val nombre = when (tipo) {
                // The when has no else, so any new TipoDeWidget value needs a branch here and in
                // the description below.
                TipoDeWidget.CARRUSEL -> stringResource(R.string.lienzo_widget_carrusel)
                TipoDeWidget.MARCADOR -> stringResource(R.string.lienzo_widget_marcador)
            }
            val descripcion = when (tipo) {
                TipoDeWidget.CARRUSEL -> stringResource(R.string.cd_lienzo_agregar_carrusel)
                TipoDeWidget.MARCADOR -> stringResource(R.string.cd_lienzo_agregar_marcador)
            }
            // Each entry is a full chip that can be tapped and is announced as a button.
            Box(
                Modifier
                    .height(LsSize.chipDeDuracion)
                    .cromo(MaterialTheme.shapes.medium, Cromo.accion)
                    .clickable { alElegir(tipo) }
                    .semantics(mergeDescendants = true) {
                        role = Role.Button
                        contentDescription = descripcion
                    }
                    .padding(horizontal = Espacio.md),
                contentAlignment = Alignment.CenterStart,
            ) {
                Text(
                    nombre,
                    style = Tipo.chipDeDuracion,
                    color = MaterialTheme.colorScheme.onSurface,
                    maxLines = 1,
                )
            }
        }
    }
}

/** El elemento acotado a lo que admite su modelo. */
internal fun ElementoDeLaCapa.acotadoAlModelo(): ElementoDeLaCapa = when (this) {
    is Carrusel -> acotado()
    is Marcador -> acotado()
}
