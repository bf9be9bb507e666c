package dev.lanrorel.livestudio.ui

/** Qué tipo de escena se está emitiendo: la de espera o la final. */
enum class EscenaEmitida { ESPERA, FINAL }
