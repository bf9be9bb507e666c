package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.Canvas
import androidx.compose.foundation.gestures.detectDragGestures
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.width
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.semantics.stateDescription

import dev.lanrorel.livestudio.R
import dev.lanrorel.livestudio.ui.theme.Cromo
import dev.lanrorel.livestudio.ui.theme.Espacio
import dev.lanrorel.livestudio.ui.theme.LsSize
import dev.lanrorel.livestudio.ui.theme.Trazo
import dev.lanrorel.livestudio.ui.theme.cromo

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min

/** Lo que agarra un arrastre sobre la banda. */
private enum class ZonaDeArrastre {
    ASA_DE_INICIO, ASA_DE_FIN, CABEZA
}

/** Distancia a la cabeza dentro de la cual un toque la sujeta. */
private val ALCANCE_DE_LA_CABEZA = Espacio.lg

@Composable
private fun PistaConElFragmento(
    estado: EstadoDeLaRepeticion,
    cabezaMs: Long,
    alCambiar: (EstadoDeLaRepeticion) -> Unit,
    alArrastrar: (Boolean) -> Unit,
) {
    // The gesture block is keyed only on width and buffer length, so it outlives recompositions.
    // These holders let it read the latest state, head and callbacks without restarting the
    // detector in the middle of a drag.
    val estadoVigente by rememberUpdatedState(estado)
    val cabezaVigente by rememberUpdatedState(cabezaMs)
    val cambiar by rememberUpdatedState(alCambiar)
    val arrastrar by rememberUpdatedState(alArrastrar)

    BoxWithConstraints(Modifier.fillMaxWidth().height(LsSize.bandaDelBufer)) {
        val ancho = maxWidth
        val densidad = LocalDensity.current
        val anchoPx = with(densidad) { ancho.toPx() }
        val anchoDelAsaPx = with(densidad) { LsSize.touch.toPx() }
        val margenPx = ZonasDeLaBanda.margen(anchoDelAsaPx)
        val anchoDeLaPistaPx = ZonasDeLaBanda.anchoDeLaPista(anchoPx, margenPx)
        val desdeMs = estado.disponible.first
        val hastaMs = estado.disponible.last

        // The ends may be in either order after the handles cross, so the block is always laid out
        // from the smaller value to the larger.
        val desdeDelFragmentoMs = min(estado.fragmento.inicioMs, estado.fragmento.finMs)
        val hastaDelFragmentoMs = max(estado.fragmento.inicioMs, estado.fragmento.finMs)
        val desdeX = xDe(desdeMs, hastaMs, anchoPx, margenPx, desdeDelFragmentoMs)
        val hastaX = xDe(desdeMs, hastaMs, anchoPx, margenPx, hastaDelFragmentoMs)
        // Never negative, even if the ends map to the same x.
        val anchoDelBloque = (hastaX - desdeX).coerceAtLeast(0f)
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

        // The track is inset by the margin so half a handle fits at each end of the band.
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

        // Goal marks come before the fragment block so the translucent block covers them. The head
        // comes after it so it stays visible.
        Canvas(Modifier.fillMaxSize()) {
            for (golMs in golesVisibles) {
                val x = xDe(desdeMs, hastaMs, anchoPx, margenPx, golMs)
                drawLine(colorDeLaMuesca, Offset(x, 0f), Offset(x, size.height), Trazo.grueso.toPx())
            }
        }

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
                val grosor = Trazo.grueso.toPx()
                // Each line is inset by half its thickness so the stroke isn't clipped at the
                // block's edges.
                drawLine(colorDelAcento, Offset(0f, grosor / 2), Offset(size.width, grosor / 2), grosor)
                drawLine(colorDelAcento, Offset(0f, size.height - grosor / 2), Offset(size.width, size.height - grosor / 2), grosor)
            }
        }

        Canvas(Modifier.fillMaxSize()) {
            drawLine(colorDeLaCabeza, Offset(cabezaX, 0f), Offset(cabezaX, size.height), Trazo.grueso.toPx())
        }

        // A touch-sized target centred on the head, used only for accessibility. Dragging is
        // handled by the shared detector.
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

        // Centred on the block edge by shifting half a handle width.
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
        val alcanceDelToque = with(densidad) { ALCANCE_DE_LA_CABEZA.toPx() }
        // Added last so it sits on top of everything and gets the touches first.
        Box(
            Modifier
                .fillMaxSize()
                .pointerInput(anchoPx, estado.largoDelBufferMs) {
                    // Stays in the gesture coroutine and resets to null whenever the block
                    // restarts on a new width or buffer length.
                    var zona by mutableStateOf<ZonaDeArrastre?>(null)

                    detectDragGestures(
                        onDragStart = { punto ->
                            val actual = estadoVigente
                            val disponible = actual.disponible
                            val desdeDelAsaX = xDe(
                                disponible.first, disponible.last, anchoPx, margenPx, actual.fragmento.inicioMs,
                            )
                            val hastaDelAsaX = xDe(
                                disponible.first, disponible.last, anchoPx, margenPx, actual.fragmento.finMs,
                            )
                            val cabezaDelToqueX = xDe(
                                disponible.first, disponible.last, anchoPx, margenPx, cabezaVigente,
                            )
                            zona = when {
                                // Order decides overlaps. When both handles sit on the same spot,
                                // as with a zero-length fragment, the start handle wins. The head
                                // is tested last, so a handle near it takes priority. The raw
                                // inicioMs and finMs are used here, so each handle keeps its own
                                // field even after they cross.
                                abs(punto.x - desdeDelAsaX) <= radioDelAsa -> ZonaDeArrastre.ASA_DE_INICIO
                                abs(punto.x - hastaDelAsaX) <= radioDelAsa -> ZonaDeArrastre.ASA_DE_FIN
                                abs(punto.x - cabezaDelToqueX) <= alcanceDelToque -> ZonaDeArrastre.CABEZA
                                else -> null
                            }
                            if (zona != null) {
                                // Dragging is reported only when something was grabbed. A drag
                                // that starts elsewhere changes nothing.
                                arrastrar(true)
                            }
                        },
                        onDragEnd = {
                            zona = null
                            arrastrar(false)
                        },
                        onDragCancel = {
                            zona = null
                            arrastrar(false)
                        },
                        onDrag = { cambio, _ ->
                            val actual = estadoVigente
                            val disponible = actual.disponible
                            // Posición del dedo pasada a tiempo, acotada a lo disponible.
                            val anchoDeLaPista = ZonasDeLaBanda.anchoDeLaPista(anchoPx, margenPx)
                            val fraccion = if (anchoDeLaPista > 0f) {
                                ((cambio.position.x - margenPx) / anchoDeLaPista).coerceIn(0f, 1f)
                            } else {
                                // With a track of zero width the time falls on disponible.first
                                // rather than dividing by zero.
                                0f
                            }
                            val ms = disponible.first + ((disponible.last - disponible.first) * fraccion).toLong()
                            when (zona) {
                                ZonaDeArrastre.ASA_DE_INICIO -> {
                                    // Nothing keeps the start handle before the end handle, so
                                    // dragging it past the end leaves inicioMs greater than finMs.
                                    // The drawing sorts the two values with min and max.
                                    cambiar(actual.copy(fragmento = actual.fragmento.copy(inicioMs = ms)))
                                }
                                ZonaDeArrastre.ASA_DE_FIN -> {
                                    cambiar(actual.copy(fragmento = actual.fragmento.copy(finMs = ms)))
                                }
                                // La cabeza solo se sujeta.
                                ZonaDeArrastre.CABEZA, null -> Unit
                            }
                        },
                    )
                },
        )
    }
}
