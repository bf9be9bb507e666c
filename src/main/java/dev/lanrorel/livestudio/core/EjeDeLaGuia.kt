package dev.lanrorel.livestudio.core

/** El eje de una guía: vertical u horizontal. */
enum class EjeDeLaGuia { VERTICAL, HORIZONTAL }
