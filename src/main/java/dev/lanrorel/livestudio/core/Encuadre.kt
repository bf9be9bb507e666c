package dev.lanrorel.livestudio.core

/**
 * Cómo entra una imagen en el elemento que la guarda: [CUBRIR] lo llena
 * entero, [CONTENER] la muestra completa.
 */
enum class Encuadre { CUBRIR, CONTENER }
