package dev.lanrorel.livestudio.ui.estudio

/**
 * Qué hace el botón de un aviso.
 *
 *  - [PEDIR_PERMISO]: pide un permiso.
 *  - [VOLVER_AL_ARMADO]: vuelve al armado.
 */
enum class AccionDelAviso { PEDIR_PERMISO, VOLVER_AL_ARMADO }
