package dev.lanrorel.livestudio.ui

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.PorterDuff

import dev.lanrorel.livestudio.ui.theme.Movimiento

import kotlin.math.max
import kotlin.math.roundToInt

/**
 * Una sola transición al aire entre dos escenas: el instante en el tiempo que le dedica a cada
 * cuadro y el tipo de transición que renderiza. [Las transiciones al aire][TransicionesAlAire]
 * la crean y la reemplazan cuando empieza otra.
 *
 * Construírla no compone nada: cada cuadro se compone al pedirlo con [cuadroEn],
 * [cuadroDelIndice] o [cuadro].
 *
 * @param turno el turno que le asignó quien la creó.
 * @param tipo qué transición compone.
 * @param duracionMs cuánto dura la transición entera contada cuadro por cuadro a 30 Hz.
 */
class TransicionDeEscena(
    val saliente: Bitmap?,
    val entrante: Bitmap?,
    val turno: Int = 0,
    val tipo: Movimiento.TipoDeTransicion = Movimiento.transicionDeEscenaPorDefecto,
    val duracionMs: Int = Movimiento.transicionDeEscena,
) {
    /**
     * Size comes from the incoming scene, or the outgoing one if it is null. With both null it is
     * 0, and cuadro never paints.
     */
    private val ancho = (entrante ?: saliente)?.width ?: 0
    private val alto = (entrante ?: saliente)?.height ?: 0

    /**
     * Cuadros de composición reutilizables; se alternan para que el cuadro devuelto antes no
     * se reescriba en el pedido siguiente. Se reservan solo la primera vez que se usan.
     */
    private val destinos: List<Bitmap> by lazy {
        // Dos cuadros alternados.
        List(2) {
            Bitmap.createBitmap(
                max(1, ancho),
                max(1, alto),
                Bitmap.Config.ARGB_8888,
            )
        }
    }

    /** Qué cuadro reutilizable toca reescribir a continuación. */
    private var siguienteDestino = 0

    /**
     * One Paint is shared by every frame, so whatever a composition sets on it carries into the
     * next call.
     */
    private val pincel = Paint()

    /**
     * Cuántos cuadros dura la transición: [duracionMs] llevado al número de cuadros de
     * 33.333 ms más cercano, mínimo uno.
     */
    val cuadros: Int = cuadrosEn(duracionMs)

    /** El instante, en milisegundos, al que cae el cuadro `indice`. */
    fun instanteDelCuadro(indice: Int): Long =
        indice * 1000L / CUADROS_POR_SEGUNDO

    /**
     * El progreso de composición en el instante [transcurridoMs] tras pasar por la curva del
     * tipo de transición.
     */
    fun progresoEn(transcurridoMs: Long): Float {
        // Negative times clamp to 0, and times past the end clamp to 1. For example, 250 of 500 ms
        // gives 0.5 before the curve.
        val lineal = if (duracionMs == 0) 1f else (transcurridoMs.toFloat() / duracionMs).coerceIn(0f, 1f)
        return tipo.curva().transform(lineal)
    }

    /** La imagen compuesta en el instante [transcurridoMs]. */
    fun cuadroEn(transcurridoMs: Long): Bitmap = cuadro(progresoEn(transcurridoMs))

    /** La imagen del cuadro `indice`. */
    fun cuadroDelIndice(indice: Int): Bitmap = cuadroEn(instanteDelCuadro(indice))

    /** Compone el cuadro al progreso r ∈ [0,1] (clampeado). */
    fun cuadro(progreso: Float): Bitmap {
        // With no size it returns a 1×1 buffer that is never painted, and the alternation does not
        // advance.
        if (ancho <= 0 || alto <= 0) return destinos[0]
        val destino = destinos[siguienteDestino]
        // With only two buffers, a returned frame stays intact until the second call after it. A
        // caller holding two frames sees the older one overwritten.
        siguienteDestino = (siguienteDestino + 1) % destinos.size
        val lienzo = Canvas(destino)
        // Se borra antes: el cuadro reciclado llega con lo que se pintó en él la vez anterior.
        lienzo.drawColor(0, PorterDuff.Mode.CLEAR)
        // Clamped again because cuadro takes any value directly, and a curve's output may leave
        // [0,1].
        tipo.composicion().componer(lienzo, saliente, entrante, progreso.coerceIn(0f, 1f), pincel)
        return destino
    }

    private companion object {
        /**
         * This one rate drives both conversions. Frame 7 falls at 7000 / 30 = 233 ms, truncated.
         * 500 ms rounds to 15 frames, and 10 ms rounds to 0, raised to 1.
         */
        const val CUADROS_POR_SEGUNDO = 30

        /**
         * El conteo de cuadros para un [duracionMs], mínimo uno: una transición de 0 ms no es
         * transición.
         */
        fun cuadrosEn(duracionMs: Int): Int =
            max(1, (duracionMs / 1000f * CUADROS_POR_SEGUNDO).roundToInt())
    }
}
