package dev.lanrorel.livestudio.core

/** El «a dónde» de un proyecto, en términos que entiende quien lo usa. */
enum class TipoDestino {
    EMITIR,

    GRABAR,

    A_MANO,
}
