package dev.lanrorel.livestudio.ui.estudio

/**
 * El motivo por el que se rechaza un tiempo.
 */
enum class RechazoDelTiempo { SEGUNDOS, MINUTOS, FORMATO }
