package dev.lanrorel.livestudio.ui

import dev.lanrorel.livestudio.core.Escena

/**
 * Buzón en memoria entre capas: quien tiene un aviso lo deja con [avisar]
 * y los oyentes suscritos con [suscribir] lo reciben.
 */
object AvisosDeLaCapa {

    /** Entrega [liga] y [escena] a cada oyente, recorriendo una copia de la lista. */
    fun avisar(liga: String?, escena: Escena) {
        // Because delivery walks a copy, a listener can unsubscribe during delivery without
        // breaking the loop.
        oyentes.toList().forEach { it(liga, escena) }
    }

    /** Escucha los avisos; el retorno es el desenganche. */
    fun suscribir(oyente: (String?, Escena) -> Unit): () -> Unit {
        oyentes.add(oyente)
        // Removes one occurrence. A listener subscribed twice needs both unsubscribes.
        return { oyentes.remove(oyente) }
    }

    private val oyentes = mutableListOf<(String?, Escena) -> Unit>()

    /** Quita todos los oyentes, para que una prueba no herede los de otra. */
    internal fun olvidarTodo() {
        oyentes.clear()
    }
}
