package dev.lanrorel.livestudio.core

/** Tipo de guía de alineación del editor. */
enum class TipoDeGuia { BORDE, CENTRO }
