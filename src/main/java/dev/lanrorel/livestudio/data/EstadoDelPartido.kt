/*
 * Three match states, from PREPARADO through EN_CURSO to TERMINADO.
 */
package dev.lanrorel.livestudio.data

enum class EstadoDelPartido { PREPARADO, EN_CURSO, TERMINADO }
