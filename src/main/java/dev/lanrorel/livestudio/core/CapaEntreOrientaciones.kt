package dev.lanrorel.livestudio.core

/**
 * Pasa la capa de una orientación a otra.
 */
object CapaEntreOrientaciones {

    /**
     * A cada elemento de [editada] le pone el lugar del elemento con el mismo id en [otra]. Los que
     * no están en [otra] quedan como estaban; el orden es el de [editada].
     */
    fun reflejar(editada: List<ElementoDeLaCapa>, otra: List<ElementoDeLaCapa>): List<ElementoDeLaCapa> {
        // If [otra] repeats an id, the last element with that id supplies the position.
        val lugares = otra.associate { it.id to it.lugar }
        return editada.map { elemento -> elemento.enElLugar(lugares[elemento.id] ?: return@map elemento) }
    }

    /**
     * Empieza por [actual], tal cual, y después agrega los elementos de [otras] cuyo id todavía no
     * aparece, en orden y sin repetir ids.
     */
    fun unir(
        actual: List<ElementoDeLaCapa>,
        otras: List<List<ElementoDeLaCapa>>,
    ): List<ElementoDeLaCapa> {
        val usados = actual.mapTo(mutableSetOf()) { it.id }
        // add returns false for an id already seen. Within [otras] the first occurrence wins and
        // later ones are dropped. Duplicates already in [actual] are kept.
        val faltantes = otras.asSequence().flatten().filter { usados.add(it.id) }.toList()
        return actual + faltantes
    }
}
