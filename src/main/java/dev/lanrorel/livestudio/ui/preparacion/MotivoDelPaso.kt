/*
 * Names two reasons, SIN_SALIDAS and DIRECCION_INVALIDA, that a step can report.
 */
package dev.lanrorel.livestudio.ui.preparacion

enum class MotivoDelPaso { SIN_SALIDAS, DIRECCION_INVALIDA }
