package dev.lanrorel.livestudio.core

import kotlin.math.abs
import kotlin.math.max
import kotlin.math.pow

/**
 * Matemática de los aumentos ópticos ("x0.5", "x1", "x3", ...): aumentos de los lentes a partir
 * de sus focales, selección de aumentos típicos ofrecibles y mapeo del eje del deslizador a
 * aumento (escala logarítmica). Sin dependencias de Android.
 */
object AumentosDeZoom {

    /** Aumentos "clave" a los que se redondea cada aumento ofrecido. */
    private val TIPICOS = listOf(0.5f, 1f, 2f, 3f, 5f, 10f)

    /** Dos aumentos que difieren en menos de este fraccional se consideran el mismo lente. */
    private const val TOLERANCIA = 0.05f

    private const val SIN_ZOOM = 1f

    /**
     * Aumento de cada focal respecto de la focal principal; descarta focales no finitas o no
     * positivas. Vacío si la focal principal no es válida.
     */
    fun ratiosDesdeFocales(focales: List<Float>, focalPrincipal: Float): List<Float> {
        if (!focalPrincipal.isFinite() || focalPrincipal <= 0f) return emptyList()
        return focales.filter { it.isFinite() && it > 0f }.map { it / focalPrincipal }
    }

    /**
     * Igual que [ratiosDesdeFocales], pero normalizando cada focal con la diagonal de su lente:
     * el aumento relativo es el cociente de (focal / diagonal) de cada lente frente al del
     * principal. Descarta resultados no finitos o no positivos.
     */
    fun ratiosRelativos(lentes: List<LenteFisico>, principal: LenteFisico): List<Float> {
        val referencia = principal.focal / principal.diagonal
        if (!referencia.isFinite() || referencia <= 0f) return emptyList()
        return lentes
            .map { it.focal / it.diagonal / referencia }
            .filter { it.isFinite() && it > 0f }
    }

    /**
     * Aumentos típicos que el equipo puede ofrecer: 1x si cae en el rango más los ratios de los
     * lentes, sin casi iguales, redondeados al típico más cercano, dentro de [minimo, maximo],
     * sin repetidos y ordenados.
     */
    fun aumentosOfrecibles(
        minimo: Float,
        maximo: Float,
        ratiosDeLosLentes: List<Float>,
    ): List<Float> {
        if (!minimo.isFinite() || !maximo.isFinite() || maximo <= minimo) return emptyList()
        val delEquipo = ArrayList<Float>()
        // 1x goes in first so that when a lens ratio falls within the tolerance of it, as 1.03
        // does, the near-duplicate pass keeps the exact 1x.
        if (minimo <= SIN_ZOOM && SIN_ZOOM <= maximo) delEquipo.add(SIN_ZOOM)
        delEquipo += ratiosDeLosLentes.filter { it.isFinite() && it > 0f }
        // Near-duplicates are removed before rounding, so ratios that differ by more than the
        // tolerance can still round to the same typical value, as 2.6 and 3.4 both do to 3. The
        // later distinct() merges those.
        return sinCasiIguales(delEquipo)
            .map { tipico(it) }
            .filter { it in minimo..maximo }
            .distinct()
            .sorted()
    }

    /** Aumento de la pinza: la escala acumulada acotada al rango [minimo, maximo]. Un rango
     *  inválido da 1x; una escala no finita, el mínimo. */
    fun ratioDeLaPinza(escalaAcumulada: Float, minimo: Float, maximo: Float): Float {
        if (!minimo.isFinite() || !maximo.isFinite() || maximo < minimo) {
            return SIN_ZOOM
        }
        if (!escalaAcumulada.isFinite()) return minimo
        return escalaAcumulada.coerceIn(minimo, maximo)
    }

    /** Posición (0..1, escala logarítmica) del aumento dentro del rango; 0 si el rango o el
     *  aumento no son válidos. */
    fun posicionDelAumento(aumento: Float, minimo: Float, maximo: Float): Float {
        if (!esUnRango(minimo, maximo)) return 0f
        if (!aumento.isFinite()) return 0f
        val recorrido = kotlin.math.ln(maximo.toDouble() / minimo)
        if (!recorrido.isFinite() || recorrido <= 0.0) return 0f
        val recortado = aumento.coerceIn(minimo, maximo)
        // With a range of 0.5..10 and 1x, the position is ln(2) / ln(20) ≈ 0.231.
        return (kotlin.math.ln(recortado.toDouble() / minimo) / recorrido)
            .toFloat()
            .coerceIn(0f, 1f)
    }

    /** Inversa de [posicionDelAumento]: ante un rango no válido devuelve el mínimo si es
     *  positivo, o 1x. */
    fun aumentoDeLaPosicion(posicion: Float, minimo: Float, maximo: Float): Float {
        if (!esUnRango(minimo, maximo)) return if (minimo.isFinite() && minimo > 0f) minimo else SIN_ZOOM
        if (!posicion.isFinite()) return minimo
        // This inverts the previous mapping: 0.5 * 20^0.231 ≈ 1.0.
        val aumento = minimo * (maximo.toDouble() / minimo).pow(posicion.coerceIn(0f, 1f).toDouble())
        // If pow overflows, the result is clamped to the maximum.
        if (!aumento.isFinite()) return maximo
        return aumento.toFloat().coerceIn(minimo, maximo)
    }

    /** Aumento de la lista más cercano (en escala logarítmica) dentro de la tolerancia; null
     *  si ninguno cae dentro o si las entradas no son válidas. */
    fun aumentoMasCercano(
        aumento: Float,
        aumentos: List<Float>,
        tolerancia: Float,
    ): Float? {
        if (!aumento.isFinite() || aumento <= 0f) return null
        if (!tolerancia.isFinite() || tolerancia <= 0f) return null
        val factor = 1f + tolerancia
        if (!factor.isFinite()) return null
        // The window is multiplicative, so it is symmetric on a log scale. With 2x and a tolerance
        // of 0.1 it runs from about 1.818 to 2.2.
        val piso = aumento / factor
        val techo = aumento * factor
        val cercanos = aumentos.filter { it.isFinite() && it > 0f && it in piso..techo }
        return cercanos.minByOrNull { kotlin.math.abs(kotlin.math.ln(it.toDouble() / aumento)) }
    }

    /** Rango finito, con mínimo positivo y máximo mayor que el mínimo. */
    private fun esUnRango(minimo: Float, maximo: Float): Boolean =
        minimo.isFinite() && maximo.isFinite() && minimo > 0f && maximo > minimo

    /**
     * On a tie, minByOrNull keeps the earlier typical value, so 1.5 rounds to 1 and 4 rounds to 3.
     */
    private fun tipico(aumento: Float): Float =
        TIPICOS.minByOrNull { abs(it - aumento) } ?: aumento

    // Conserva el primero de cada grupo de valores que difieren menos de la tolerancia.
    private fun sinCasiIguales(valores: List<Float>): List<Float> {
        val resultado = mutableListOf<Float>()
        valores.forEach { v ->
            if (resultado.none { existente -> casiIguales(existente, v) }) resultado.add(v)
        }
        return resultado
    }

    /**
     * The tolerance is relative to the larger magnitude. For 1.0 and 1.04 the difference is 0.04,
     * which is at most 1.04 * 0.05 = 0.052, so the two count as one lens.
     */
    private fun casiIguales(uno: Float, otro: Float): Boolean =
        abs(uno - otro) <= max(abs(uno), abs(otro)) * TOLERANCIA
}
