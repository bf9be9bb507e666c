package dev.lanrorel.livestudio.streaming

/**
 * Agenda de acciones diferidas.
 */
interface Programador {
    /**
     * Counterpart of en: drops the actions still waiting to run.
     */
    fun cancelarTodo()
    /** Encolar [accion] para dentro de [demoraMs] milisegundos. */
    fun en(demoraMs: Long, accion: () -> Unit)
}
