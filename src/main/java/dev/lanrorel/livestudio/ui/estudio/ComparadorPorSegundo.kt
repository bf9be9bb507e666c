package dev.lanrorel.livestudio.ui.estudio

import kotlin.comparisons.compareValues

/** Ordena los pares por su segundo valor. */
internal class ComparadorPorSegundo<T> : Comparator<Pair<T, Float>> {
    /**
     * Only the second values are compared. Equal seconds return 0.
     */
    override fun compare(a: Pair<T, Float>, b: Pair<T, Float>): Int =
        compareValues(a.second, b.second)
}
