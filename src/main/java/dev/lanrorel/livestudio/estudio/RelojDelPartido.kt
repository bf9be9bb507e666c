package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.core.Deporte

/**
 * Estado del cronómetro para la barra de arriba. Todos los campos tienen valor
 * por defecto; `periodoAnterior` es opcional.
 */
data class RelojDelPartido(
    val texto: String = "0:00",
    val segundos: Int = 0,
    val corriendo: Boolean = false,
    val periodo: String = "",
    val periodos: List<String> = Deporte.porDefecto.periodos,
    val tieneReloj: Boolean = true,
    val esElUltimoPeriodo: Boolean = false,
    val periodoAnterior: String? = null,
)
