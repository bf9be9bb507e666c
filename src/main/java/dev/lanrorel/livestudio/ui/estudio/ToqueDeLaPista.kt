/*
 * Turns one-finger gestures on the cut band into state changes sent through cambiar. Each gesture
 * waits for a first down. While the finger stays within touch slop, a release counts as a tap, and
 * tocar may pick the goal marker nearest the x. Once the finger passes the slop, zonaEn resolves
 * the zone once from the down position, and the state at that moment is kept as base. Every later
 * move is applied to base using the total displacement since the down. arrastrar(true) and
 * arrastrar(false) bracket the drag. Values are read through State holders, so each event sees the
 * current state and callbacks.
 */
package dev.lanrorel.livestudio.ui.estudio

import androidx.compose.foundation.gestures.awaitEachGesture
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.runtime.State
import androidx.compose.ui.input.pointer.PointerInputEventHandler
import androidx.compose.ui.input.pointer.PointerInputScope
import kotlin.math.abs

/** Toques y arrastres sobre la banda del corte: mueven las asas, la banda o la cabeza, o eligen un gol. */
internal class ToqueDeLaPista(
    private val anchoPx: Float,
    private val margenPx: Float,
    private val alcanceDelToque: Float,
    private val estadoVigente: State<EstadoDeLaRepeticion>,
    private val cabezaVigente: State<Long>,
    private val radioDelAsa: Float,
    private val anchoDelAsaPx: Float,
    private val cambiar: State<(EstadoDeLaRepeticion) -> Unit>,
    private val arrastrar: State<(Boolean) -> Unit>,
) : PointerInputEventHandler {
    override suspend fun PointerInputScope.invoke() {
        // Touch slop in pixels; movement up to this distance from the down point still counts as a
        // tap.
        val umbral = viewConfiguration.touchSlop
        awaitEachGesture {
            // Because requireUnconsumed is false, a down already consumed by another handler still
            // starts a gesture here.
            val inicio = awaitFirstDown(requireUnconsumed = false)
            var base: EstadoDeLaRepeticion? = null
            var zona: ZonaDeLaBanda? = null
            var arrastrando = false
            try {
                while (true) {
                    val evento = awaitPointerEvent()
                    // Only the pointer that went down is followed; if its change is missing from
                    // an event, the gesture ends.
                    val dedo = evento.changes.firstOrNull { it.id == inicio.id } ?: break
                    val recorrido = dedo.position - inicio.position
                    // This holds only until a drag is resolved; after that, base stays non-null,
                    // so a finger that comes back inside the slop keeps dragging.
                    if (base == null && recorrido.getDistance() <= umbral) {
                        if (!dedo.pressed) {
                            tocar(
                                alcanceDelToque, estadoVigente, cabezaVigente, anchoPx, margenPx,
                                radioDelAsa, anchoDelAsaPx, cambiar, inicio.position.x,
                            )
                            dedo.consume()
                            break
                        }
                        // This skips the consume below, so small moves within the slop stay
                        // unconsumed for other handlers.
                        continue
                    }
                    // This runs once, on the first move past the slop, and fixes the zone and
                    // snapshot for the rest of the gesture.
                    if (base == null) {
                        val actual = estadoVigente.value
                        var resuelto = actual
                        val cabeza = cabezaVigente.value
                        val cual = zonaEn(
                            anchoPx, margenPx, radioDelAsa, alcanceDelToque, anchoDelAsaPx, actual,
                            inicio.position.x, cabeza,
                        )
                        // La cabeza se mueve desde donde está: se ancla su instante al empezar el arrastre.
                        if (cual == ZonaDeLaBanda.CABEZA) {
                            resuelto = resuelto.copy(cabezaMs = cabeza, reproduciendo = false)
                            cambiar.value.invoke(resuelto)
                        }
                        // base is set even when no zone matched, so a drag that starts outside
                        // every zone never becomes a tap and moves nothing until release.
                        base = resuelto
                        zona = cual
                        if (cual != null) {
                            // arrastrando records that true was sent, so the finally block sends
                            // false only after a true.
                            arrastrar.value.invoke(true)
                            arrastrando = true
                        }
                    }
                    val desde = base
                    val enQue = zona
                    // A move applies only when horizontal displacement dominates. For example, a
                    // displacement of (30, -40) changes nothing but is still consumed.
                    if (desde != null && enQue != null && abs(recorrido.x) >= abs(recorrido.y)) {
                        // The offset comes from the total x displacement over the range stored in
                        // base, so the pixel-to-time scale stays the same during the whole drag.
                        val corrimiento = ZonasDeLaBanda.corrimientoDePixeles(
                            recorrido.x, desde.disponible.first, desde.disponible.last, anchoPx, margenPx,
                        )
                        // The cut and head come from the snapshot, but the available range comes
                        // from the live state.
                        val sobreLoGrabado = desde.copy(disponible = estadoVigente.value.disponible)
                        // The handles sit on the ordered ends, and moverAsa orders the cut before
                        // moving an end, so each handle moves from the end it sits on.
                        val principio = minOf(desde.fragmento.inicioMs, desde.fragmento.finMs)
                        val fin = maxOf(desde.fragmento.inicioMs, desde.fragmento.finMs)
                        cambiar.value.invoke(
                            when (enQue) {
                                ZonaDeLaBanda.BANDA -> sobreLoGrabado.alArrastrarLaBanda(corrimiento)
                                ZonaDeLaBanda.INICIO -> sobreLoGrabado.alMoverElAsa(
                                    Asa.INICIO, principio + corrimiento,
                                )
                                ZonaDeLaBanda.FIN -> sobreLoGrabado.alMoverElAsa(
                                    Asa.FIN, fin + corrimiento,
                                )
                                // The head moves from the instant anchored when the drag began,
                                // not from wherever it is now.
                                ZonaDeLaBanda.CABEZA -> sobreLoGrabado.alUbicarLaCabeza(desde.cabezaMs + corrimiento)
                            },
                        )
                    }
                    // After a drag is resolved, every change of this pointer is consumed, whatever
                    // its direction.
                    dedo.consume()
                    if (!dedo.pressed) break
                }
            } finally {
                // finally also runs if the gesture coroutine is cancelled, so the end of the drag
                // is still reported.
                if (arrastrando) {
                    arrastrar.value.invoke(false)
                }
            }
        }
    }

    /**
     * The helpers receive all values as parameters, so they depend only on what the caller passes
     * in.
     */
    private companion object {
        /** Dónde quedan en pantalla las asas del corte. */
        private fun asasDe(
            anchoPx: Float,
            margenPx: Float,
            anchoDelAsaPx: Float,
            actual: EstadoDeLaRepeticion,
        ): AsasDeLaBanda {
            // Ordering the ends keeps the start handle on the left even when inicioMs is greater
            // than finMs.
            val principio = minOf(actual.fragmento.inicioMs, actual.fragmento.finMs)
            val fin = maxOf(actual.fragmento.inicioMs, actual.fragmento.finMs)
            return ZonasDeLaBanda.ubicar(
                desdeX = ZonasDeLaBanda.xDelInstante(
                    principio, actual.disponible.first, actual.disponible.last, anchoPx, margenPx,
                ),
                hastaX = ZonasDeLaBanda.xDelInstante(
                    fin, actual.disponible.first, actual.disponible.last, anchoPx, margenPx,
                ),
                ancho = anchoPx,
                anchoDelAsa = anchoDelAsaPx,
            )
        }

        /** A qué parte de la banda cae la x. */
        private fun zonaEn(
            anchoPx: Float,
            margenPx: Float,
            radioDelAsa: Float,
            alcanceDelToque: Float,
            anchoDelAsaPx: Float,
            actual: EstadoDeLaRepeticion,
            x: Float,
            cabeza: Long,
        ): ZonaDeLaBanda? {
            // The zone is found by comparing x with the handle positions, the x of the first and
            // last available instants, and the head x within radius alcanceDelToque.
            val asas = asasDe(anchoPx, margenPx, anchoDelAsaPx, actual)
            return ZonasDeLaBanda.de(
                posicionX = x,
                inicioX = asas.inicioX,
                finX = asas.finX,
                tramoDesdeX = ZonasDeLaBanda.xDelInstante(
                    actual.disponible.first, actual.disponible.first, actual.disponible.last, anchoPx, margenPx,
                ),
                tramoHastaX = ZonasDeLaBanda.xDelInstante(
                    actual.disponible.last, actual.disponible.first, actual.disponible.last, anchoPx, margenPx,
                ),
                radioDelAsa = radioDelAsa,
                cabezaX = ZonasDeLaBanda.xDelInstante(
                    cabeza, actual.disponible.first, actual.disponible.last, anchoPx, margenPx,
                ),
                radioDeLaCabeza = alcanceDelToque,
            )
        }

        /**
         * Handles a release within the slop. Touching a handle or the head does nothing;
         * elsewhere, a tap may select a goal marker.
         */
        private fun tocar(
            alcanceDelToque: Float,
            estadoVigente: State<EstadoDeLaRepeticion>,
            cabezaVigente: State<Long>,
            anchoPx: Float,
            margenPx: Float,
            radioDelAsa: Float,
            anchoDelAsaPx: Float,
            cambiar: State<(EstadoDeLaRepeticion) -> Unit>,
            posicionX: Float,
        ) {
            val actual = estadoVigente.value
            when (
                zonaEn(
                    anchoPx, margenPx, radioDelAsa, alcanceDelToque, anchoDelAsaPx, actual,
                    posicionX, cabezaVigente.value,
                )
            ) {
                // Las asas y la cabeza se mueven arrastrándolas, no tocándolas.
                ZonaDeLaBanda.INICIO, ZonaDeLaBanda.FIN, ZonaDeLaBanda.CABEZA -> Unit
                null, ZonaDeLaBanda.BANDA -> {
                    // Only goals inside the available range count. muescaDe's index refers to this
                    // filtered list, so goles and posiciones share the same order.
                    val goles = actual.golesMs.filter { punto -> punto in actual.disponible }
                    val posiciones = goles.map { momento ->
                        ZonasDeLaBanda.xDelInstante(
                            momento, actual.disponible.first, actual.disponible.last, anchoPx, margenPx,
                        )
                    }
                    // If no marker lies within alcanceDelToque of the tap, the result is null and
                    // the state is left unchanged.
                    ZonasDeLaBanda.muescaDe(posicionX, posiciones, alcanceDelToque)?.let { indice ->
                        cambiar.value.invoke(actual.alElegirUnGol(goles[indice]))
                    }
                }
            }
        }
    }
}
