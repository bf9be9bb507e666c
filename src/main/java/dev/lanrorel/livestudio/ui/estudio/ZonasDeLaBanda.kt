package dev.lanrorel.livestudio.ui.estudio

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToLong
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * La traducción entre milisegundos y píxeles de la banda, y el reconocimiento de qué parte de la
 * banda se está tocando.
 *
 * La pista deja un margen a cada lado del lienzo. Funciones puras.
 */
object ZonasDeLaBanda {

    /** El margen a cada lado de la pista: medio asa. */
    fun margen(anchoDelAsa: Float): Float = anchoDelAsa / 2f

    /**
     * A canvas narrower than both margins gives a track of 0, never a negative width.
     */
    fun anchoDeLaPista(ancho: Float, margen: Float): Float =
        (ancho - 2f * margen).coerceAtLeast(0f)

    /** La x donde cae la fracción (0..1) dentro de la pista, contando el margen. */
    fun xDeLaFraccion(fraccion: Float, ancho: Float, margen: Float): Float =
        margen + fraccion.coerceIn(0f, 1f) * anchoDeLaPista(ancho, margen)

    /** La x del instante [ms] dentro del tramo; si el tramo no tiene largo, el margen. */
    fun xDelInstante(ms: Long, desdeMs: Long, hastaMs: Long, ancho: Float, margen: Float): Float {
        val largo = hastaMs - desdeMs
        // This avoids dividing by zero.
        if (largo <= 0) return margen
        // The fraction may fall outside 0..1, and xDeLaFraccion clamps it. For example, a width of
        // 100, margin 10, span 0..1000 and 250 ms give x = 10 + 0.25*80 = 30.
        val fraccion = (ms - desdeMs).toFloat() / largo
        return xDeLaFraccion(fraccion, ancho, margen)
    }

    /**
     * Cuántos milisegundos corresponden a un desplazamiento de [pixeles] sobre la pista.
     */
    fun corrimientoDePixeles(
        pixeles: Float,
        desdeMs: Long,
        hastaMs: Long,
        ancho: Float,
        margen: Float,
    ): Long {
        val pista = anchoDeLaPista(ancho, margen)
        val largo = hastaMs - desdeMs
        // For example, a track of 80 and a span of 1000 turn 20 px into 250 ms. Negative pixels
        // give negative ms.
        if (pista <= 0f || largo <= 0) return 0
        return (pixeles / pista * largo).roundToLong()
    }

    /**
     * Ubica las asas del tramo. Si el tramo mide menos de un asa, las separa alrededor del centro
     * para que no se monten, sin salirse del ancho.
     */
    fun ubicar(desdeX: Float, hastaX: Float, ancho: Float, anchoDelAsa: Float): AsasDeLaBanda {
        if (ancho <= 0f || anchoDelAsa <= 0f) return AsasDeLaBanda(0f, 0f)
        if (abs(hastaX - desdeX) >= anchoDelAsa) return AsasDeLaBanda(desdeX, hastaX)
        val mitad = anchoDelAsa / 2f
        val centro = (desdeX + hastaX) / 2f
        // The pair occupies two handle widths centred on centro, and the left edge is clamped so
        // that the pair fits inside the width.
        val izquierda = (centro - anchoDelAsa).coerceIn(0f, (ancho - 2f * anchoDelAsa).coerceAtLeast(0f))
        return AsasDeLaBanda(izquierda + mitad, izquierda + anchoDelAsa + mitad)
    }

    /**
     * La muesca más cercana a [posicionX] dentro de [radio], o null si no hay ninguna.
     */
    fun muescaDe(posicionX: Float, muescasX: List<Float>, radio: Float): Int? {
        if (muescasX.isEmpty() || radio <= 0f) return null
        var elegida: Int? = null
        var menor = Float.MAX_VALUE
        muescasX.forEachIndexed { i, x ->
            val distancia = abs(posicionX - x)
            // The strict < keeps the lowest index when distances tie.
            if (distancia <= radio && distancia < menor) {
                menor = distancia
                elegida = i
            }
        }
        return elegida
    }

    /**
     * Qué zona de la banda hay bajo el dedo, o null si no hay ninguna.
     */
    fun de(
        posicionX: Float,
        inicioX: Float,
        finX: Float,
        tramoDesdeX: Float,
        tramoHastaX: Float,
        radioDelAsa: Float,
        cabezaX: Float? = null,
        radioDeLaCabeza: Float = 0f,
    ): ZonaDeLaBanda? {
        val alInicio = abs(posicionX - inicioX)
        val alFin = abs(posicionX - finX)
        val adentroDelBloque = posicionX in min(inicioX, finX)..max(inicioX, finX)
        val sobreLaCabeza = cabezaX != null && radioDeLaCabeza > 0f &&
            abs(posicionX - cabezaX) <= radioDeLaCabeza

        // The head wins over both handles when it sits inside the block.
        if (adentroDelBloque && sobreLaCabeza) return ZonaDeLaBanda.CABEZA
        // A tie between both ends goes to INICIO.
        if (alInicio <= radioDelAsa && alInicio <= alFin) return ZonaDeLaBanda.INICIO
        if (alFin <= radioDelAsa) return ZonaDeLaBanda.FIN
        // Beyond the handles, anything outside the span yields null.
        if (posicionX < min(tramoDesdeX, tramoHastaX) || posicionX > max(tramoDesdeX, tramoHastaX)) return null
        return when {
            // Inside the span, the head counts even when it is outside the block.
            sobreLaCabeza -> ZonaDeLaBanda.CABEZA
            adentroDelBloque -> ZonaDeLaBanda.BANDA
            else -> null
        }
    }
}
