/*
 * Builds the settings sheet for a layer element. It works either as a floating sheet whose height
 * is capped, or as a side panel that fills the full height. PanelDelElemento lays out a fixed
 * header, then a scrolling area with the preview followed by the sections that AjustesDelPanel.de
 * returns for the element. Each section forwards edits through the caller's callbacks as new
 * copies of the element or of the marker settings, so the caller owns all state. The marker
 * preview is worked out off the main thread in two steps: first the strip's aspect ratio, then the
 * bitmap at that ratio.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CornerSize
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.core.AjustesDelMarcador
import dev.lanrorel.livestudio.core.AjustesDelPanel
import dev.lanrorel.livestudio.core.Carrusel
import dev.lanrorel.livestudio.core.ElementoDeLaCapa
import dev.lanrorel.livestudio.core.Marcador
import dev.lanrorel.livestudio.core.Orientacion
import dev.lanrorel.livestudio.core.SeccionDelPanel
import dev.lanrorel.livestudio.ui.MediosDelCarrusel
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Tipo
import dev.lanrorel.livestudio.ui.theme.cromo
import dev.lanrorel.livestudio.ui.theme.formaRedonda

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Panel de ajustes del elemento: flotante con el alto limitado a [altoMaximo], o lateral
 * a todo el alto. La cabecera y el boton de cierre quedan fijos; la previa y las
 * secciones se desplazan en vertical.
 */
@Composable
fun PanelDelElemento(
    elemento: ElementoDeLaCapa,
    medios: MediosDelCarrusel,
    orientacion: Orientacion,
    marcador: MarcadorEnElLienzo,
    altoMaximo: Dp,
    seleccionada: Int,
    copiando: Boolean,
    alCambiarElemento: (ElementoDeLaCapa) -> Unit,
    alCambiarLosAjustesDelMarcador: (AjustesDelMarcador) -> Unit,
    alAgregarImagenes: () -> Unit,
    alSeleccionarImagen: (Int) -> Unit,
    alMoverImagen: (de: Int, a: Int) -> Unit,
    alQuitarImagen: (Int) -> Unit,
    alCerrar: () -> Unit,
    modificador: Modifier = Modifier,
    lateral: Boolean = false,
) {
    val nombre = when (elemento) {
        is Carrusel -> stringResource(R.string.lienzo_widget_carrusel)
        is Marcador -> stringResource(R.string.lienzo_widget_marcador)
    }
    // The order and presence of the editors below the preview come entirely from this list, which
    // SeccionesDelPanel walks in sequence.
    val secciones = AjustesDelPanel.de(elemento)
    // En modo lateral el panel se pega al borde derecho: sin esquinas redondas en ese lado.
    val forma = if (lateral) {
        MaterialTheme.shapes.large.copy(topEnd = CornerSize(0.dp), bottomEnd = CornerSize(0.dp))
    } else {
        MaterialTheme.shapes.large
    }
    // Floating mode takes the full width and grows only up to altoMaximo. Side mode takes the full
    // height and leaves the width to the modifier passed in.
    val anchoYAlto = if (lateral) Modifier.fillMaxHeight() else Modifier.fillMaxWidth().heightIn(max = altoMaximo)
    Box(
        modificador
            .then(anchoYAlto)
            // Manejador de toques propio de la hoja.
            .pointerInput(Unit) { }
            .cromo(forma, Cromo.pieza)
            .padding(
                start = Espacio.md,
                top = if (lateral) Espacio.md else Espacio.arribaDeLaHoja,
                end = Espacio.md,
                bottom = Espacio.lg,
            ),
    ) {
        // In side mode the constraints fill the whole box, which gives the inner column a bounded
        // height so the weighted scroll area below can shrink.
        BoxWithConstraints(if (lateral) Modifier.fillMaxSize() else Modifier.fillMaxWidth()) {
            Column(
                verticalArrangement = Arrangement.spacedBy(Espacio.md),
                horizontalAlignment = Alignment.Start,
            ) {
                if (!lateral) AgarraderaDeLaHoja()
                Row(
                    Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically,
                ) {
                    Column(Modifier, verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
                        RotuloDelAjuste(stringResource(R.string.lienzo_panel_ajustes))
                        Text(
                            text = nombre,
                            style = Tipo.accionDeLaHoja,
                            color = MaterialTheme.colorScheme.onSurface,
                        )
                    }
                    BotonDelLienzo(
                        stringResource(R.string.lienzo_listo),
                        stringResource(R.string.cd_lienzo_cerrar_panel),
                        alCerrar,
                        primario = true,
                    )
                }
                // weight(1f, fill = false) gives the scroll area only the height left after the
                // handle and header, so those stay fixed while this part scrolls. Because fill is
                // false, a short section list does not stretch the area, and a floating sheet can
                // end up shorter than altoMaximo.
                Column(
                    Modifier.fillMaxWidth().weight(1f, fill = false).verticalScroll(rememberScrollState()),
                    verticalArrangement = Arrangement.spacedBy(Espacio.md),
                    horizontalAlignment = Alignment.Start,
                ) {
                    // The preview is always drawn here, before any section, whatever the section
                    // list holds.
                    PreviaDelElemento(elemento, medios, orientacion, marcador)
                    SeccionesDelPanel(
                        secciones, elemento, medios, marcador, seleccionada, copiando,
                        alCambiarElemento, alCambiarLosAjustesDelMarcador, alAgregarImagenes,
                        alSeleccionarImagen, alMoverImagen, alQuitarImagen,
                    )
                }
            }
        }
    }
}

/** Secciones del panel en el orden de la lista, cada una atada a su editor. */
@Composable
private fun SeccionesDelPanel(
    secciones: List<SeccionDelPanel>,
    elemento: ElementoDeLaCapa,
    medios: MediosDelCarrusel,
    marcador: MarcadorEnElLienzo,
    seleccionada: Int,
    copiando: Boolean,
    alCambiarElemento: (ElementoDeLaCapa) -> Unit,
    alCambiarLosAjustesDelMarcador: (AjustesDelMarcador) -> Unit,
    alAgregarImagenes: () -> Unit,
    alSeleccionarImagen: (Int) -> Unit,
    alMoverImagen: (de: Int, a: Int) -> Unit,
    alQuitarImagen: (Int) -> Unit,
) {
    secciones.forEach { seccion ->
        when (seccion) {
            // The preview is already drawn above the sections, so a PREVIA entry in the list adds
            // nothing.
            SeccionDelPanel.PREVIA -> {}
            // The selected index is clamped into the list's range. With 3 images and seleccionada
            // = 5 it becomes 2, and with 0 images the range collapses to 0..0, giving 0. Adding is
            // offered only while the image count is below Carrusel.MAXIMO_DE_IMAGENES.
            SeccionDelPanel.IMAGENES -> if (elemento is Carrusel) ImagenesDelCarrusel(elemento.imagenes, medios, seleccionada.coerceIn(0, (elemento.imagenes.size - 1).coerceAtLeast(0)), copiando, elemento.imagenes.size < Carrusel.MAXIMO_DE_IMAGENES, alAgregarImagenes, alSeleccionarImagen, alMoverImagen, alQuitarImagen)
            // The animation and framing editors appear only for a carousel; for a marker these
            // entries draw nothing.
            SeccionDelPanel.ANIMACION -> if (elemento is Carrusel) AjustesDeLaAnimacion(elemento, alCambiarElemento)
            SeccionDelPanel.ENCUADRE -> if (elemento is Carrusel) AjustesDelEncuadre(elemento, alCambiarElemento)
            // Unlike the other sections, this one edits the marker's settings taken from marcador
            // rather than from elemento, and reports them through the separate settings callback.
            SeccionDelPanel.CELDAS -> CeldasDelMarcador(marcador.ajustes, alCambiarLosAjustesDelMarcador)
            // Each slider change is sent as a new copy of the element carrying only the new
            // opacity.
            SeccionDelPanel.OPACIDAD -> FilaDeOpacidad(elemento.opacidad) { alCambiarElemento(elemento.conLaOpacidad(it)) }
        }
    }
}

/**
 * Thickness of the visible handle bar, drawn centred inside a strip of height Espacio.md.
 */
private val AltoDeLaAgarradera = Espacio.xs

/** Agarradera visible de la hoja. */
@Composable
private fun AgarraderaDeLaHoja() {
    Box(
        Modifier
            .fillMaxWidth()
            .height(Espacio.md),
        contentAlignment = Alignment.Center,
    ) {
        Box(
            Modifier
                .width(LsSize.touch)
                .height(AltoDeLaAgarradera)
                .background(MaterialTheme.colorScheme.outlineVariant, formaRedonda),
        )
    }
}

/** Previa del contenido del elemento (carrusel o marcador). */
@Composable
private fun PreviaDelElemento(
    elemento: ElementoDeLaCapa,
    medios: MediosDelCarrusel,
    orientacion: Orientacion,
    marcador: MarcadorEnElLienzo,
) {
    when (elemento) {
        is Carrusel -> PreviaDelCarrusel(elemento, medios, orientacion)
        is Marcador -> PreviaDelMarcador(marcador)
    }
}

/** Previa del marcador con su franja; la imagen se genera fuera del hilo principal. */
@Composable
private fun PreviaDelMarcador(marcador: MarcadorEnElLienzo) {
    // The context and density are read here because the background work below cannot read
    // composition locals.
    val contexto = LocalContext.current
    val densidad = LocalDensity.current
    val ancho = LsSize.previaDelLienzo
    val anchoPx = with(densidad) { ancho.roundToPx() }
    // Stage one works out the strip's aspect ratio on Dispatchers.Default, starting from 0f.
    // produceState restarts the work whenever the data, teams or settings change.
    val franjaVigente = produceState(0f, marcador.datos, marcador.equipos, marcador.ajustes) {
        value = withContext(Dispatchers.Default) { ProporcionDelMarcador(contexto, marcador)(this) }
    }
    // The State object is kept as franjaVigente because stage two receives the State itself, not a
    // single read of its value.
    val franja by franjaVigente
    // Stage two renders the bitmap and also restarts when the ratio changes. While the ratio is
    // still 0f or less it yields null, so no image is drawn at a width with no known height.
    val mapa by produceState<ImageBitmap?>(null, marcador.datos, marcador.equipos, marcador.ajustes, franja) {
        value = if (franja <= 0f) null else withContext(Dispatchers.Default) {
            PreviaDelMarcadorMapa(anchoPx, contexto, marcador, franjaVigente)(this)
        }
    }
    Box(
        modifier = Modifier
            .width(ancho)
            .aspectRatio(if (franja > 0f) franja else PROPORCION_DE_LA_PREVIA) // 16:9 mientras no hay franja.
            .cromo(MaterialTheme.shapes.small, Cromo.hundido, MaterialTheme.colorScheme.outlineVariant),
    ) {
        // Until the bitmap exists the box stays empty but keeps its size. ContentScale.Fit keeps
        // the whole image visible inside that box.
        mapa?.let { img -> Image(bitmap = img, contentDescription = null, modifier = Modifier.fillMaxWidth(), contentScale = ContentScale.Fit) }
    }
}

/** Casillas de las celdas que se muestran en el mapa del marcador. */
@Composable
private fun CeldasDelMarcador(ajustes: AjustesDelMarcador, alCambiar: (AjustesDelMarcador) -> Unit) {
    val celdas = ajustes.celdas
    Column(verticalArrangement = Arrangement.spacedBy(Espacio.sm), horizontalAlignment = Alignment.Start) {
        RotuloDelAjuste(stringResource(R.string.lienzo_marcador_celdas))
        // The nested copy swaps one checkbox flag and keeps every other cell and marker setting as
        // it was.
        CasillaDelLienzo(stringResource(R.string.lienzo_marcador_tiempo), stringResource(R.string.cd_lienzo_marcador_tiempo), celdas.mostrarTiempo, { alCambiar(ajustes.copy(celdas = celdas.copy(mostrarTiempo = it))) })
        CasillaDelLienzo(stringResource(R.string.lienzo_marcador_periodo), stringResource(R.string.cd_lienzo_marcador_periodo), celdas.mostrarPeriodo, { alCambiar(ajustes.copy(celdas = celdas.copy(mostrarPeriodo = it))) })
    }
}

/**
 * Placeholder aspect ratio the marker preview uses until the real strip ratio is known.
 */
private const val PROPORCION_DE_LA_PREVIA = 16f / 9f

/** Copia del elemento con otra opacidad. */
private fun ElementoDeLaCapa.conLaOpacidad(valor: Float): ElementoDeLaCapa =
    when (this) {
        is Carrusel -> copy(opacidad = valor)
        is Marcador -> copy(opacidad = valor)
    }
