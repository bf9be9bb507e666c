package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.core.Contador
import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.Salida
import dev.lanrorel.livestudio.core.ZoomDelEquipo
import dev.lanrorel.livestudio.streaming.SaludDeLaEmision
import dev.lanrorel.livestudio.ui.estudio.EstadoDeLaRepeticion
import dev.lanrorel.livestudio.ui.estudio.Fragmento
import dev.lanrorel.livestudio.ui.estudio.TramoDeLaPrevia

/**
 * El estado completo del estudio: un `data class` plano e inmutable.
 */
data class EstadoEstudio(
    val hayPartido: Boolean = false,
    val equipo1: String = "Local",
    val equipo2: String = "Visitante",
    val marcador1: Int = 0,
    val marcador2: Int = 0,
    val escenaActiva: Escena = Escena.EN_VIVO,
    val emitiendo: Boolean = false,
    val estadoDelAire: EstadoDelAire = EstadoDelAire.EN_VIVO,
    val grabando: Boolean = false,
    val salud: SaludDeLaEmision = SaludDeLaEmision(),
    val aire: Aire = Aire.EnVivo,
    val salidas: List<Salida> = emptyList(),
    val publicacionesTerminadas: List<String> = emptyList(),
    /** Estado del micrófono: `true` = silenciado. */
    val microSilenciado: Boolean = false,
    val zoom: ZoomDelEquipo = ZoomDelEquipo(),
    val mensaje: String? = null,
    val reloj: RelojDelPartido = RelojDelPartido(),
    val contadores: List<Contador> = emptyList(),
    val repeticion: EstadoDeLaRepeticion? = null,
    val tramosDeLaPrevia: List<TramoDeLaPrevia> = emptyList(),
    val largoDelBufferMs: Long = LARGO_DEL_BUFFER_MS_POR_DEFECTO,
    val golesEnElBufferMs: List<Long> = emptyList(),
    val ultimaRepeticionEmitida: Fragmento? = null,
)
