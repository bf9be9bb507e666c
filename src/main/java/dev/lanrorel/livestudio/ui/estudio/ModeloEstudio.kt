package dev.lanrorel.livestudio.ui.estudio

import dev.lanrorel.livestudio.estudio.EstadoEstudio

/**
 * Todo lo que la pantalla del estudio necesita para distribuirse: el estado vivo del estudio,
 * si el panel de escenas o el zoom están abiertos, si falta el permiso de cámara, si no hay red
 * y si hay una fuente de archivo al aire.
 */
data class ModeloEstudio(
    val estado: EstadoEstudio = EstadoEstudio(),
    val panelEscenasAbierto: Boolean = false,
    val zoomAbierto: Boolean = false,
    val faltaPermisoDeCamara: Boolean = false,
    val sinRed: Boolean = false,
    val fuenteDeArchivoAlAire: Boolean = false,
)
