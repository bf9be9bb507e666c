/*
 * Runs delayed actions on one named daemon thread and keeps their futures, so cancelarTodo can
 * cancel whatever is still pending; despachador hands the same single thread to coroutines.
 */
package dev.lanrorel.livestudio.streaming

import java.util.concurrent.Executors
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.asCoroutineDispatcher

/** Agenda real sobre un hilo daemon propio; los fallos de las acciones se descartan. */
class ProgramadorDeHilos(nombre: String) : Programador {
    private val hilo =
        Executors.newSingleThreadScheduledExecutor { tarea ->
            Thread(tarea, nombre).apply { isDaemon = true }
        }
    private val programadas = mutableListOf<ScheduledFuture<*>>()
    val despachador: CoroutineDispatcher = hilo.asCoroutineDispatcher()

    @Synchronized
    override fun en(demoraMs: Long, accion: () -> Unit) {
        // Finished futures are pruned on each call, so the list holds only pending or running
        // actions instead of growing with every call.
        programadas.removeAll { it.isDone }
        runCatching {
            // The inner runCatching drops any exception from accion; the outer one drops a failure
            // from schedule itself, in which case nothing is queued or recorded.
            programadas += hilo.schedule(Runnable { runCatching(accion) }, demoraMs, TimeUnit.MILLISECONDS)
        }
    }

    @Synchronized
    override fun cancelarTodo() {
        // cancel(false) does not interrupt an action that is already running; it only keeps
        // pending ones from starting.
        programadas.forEach { runCatching { it.cancel(false) } }
        programadas.clear()
    }
}
