package dev.lanrorel.livestudio.ui.estudio

import dev.lanrorel.livestudio.core.Escena
import dev.lanrorel.livestudio.core.Lado

/** Todo lo que el estudio puede pedir, agrupado en un solo paso. */
class AccionesDeEstudio(
    val alPublicar: () -> Unit,
    val alAlternarPanelDeEscenas: () -> Unit,
    val alCerrarPanelDeEscenas: () -> Unit = {},
    val alElegirEscena: (Escena) -> Unit,
    val alSumarGol: (Lado) -> Unit,
    val alRestarGol: (Lado) -> Unit,
    /** Arranca el reloj si estaba parado, lo detiene si corría. */
    val alCorrerODetenerElReloj: () -> Unit = {},
    val alElegirPeriodo: (Int) -> Unit = {},
    val alFijarElTiempo: (Int) -> Unit = {},
    val alPararLaEmision: () -> Unit = {},
    val alAlternarMicro: () -> Unit,
    val alCambiarOrientacion: () -> Unit,
    val alAlternarZoom: () -> Unit,
    val alFijarZoom: (Float) -> Unit,
    val alAbrirLaRepeticion: () -> Unit = {},
    val alCambiarLaRepeticion: (EstadoDeLaRepeticion) -> Unit = {},
    val alCerrarLaRepeticion: () -> Unit = {},
    val alActualizarLaRepeticion: () -> Unit = {},
    val alEmitirLaRepeticion: (Fragmento) -> Unit = {},
    val alVolverAlVivo: () -> Unit = {},
    // Rebobina o adelanta el aire.
    val alAvanzarElAire: (Long) -> Unit = {},
    /** Opcional: sin ella no se ofrece volver al armado. */
    val alVolverAlArmado: (() -> Unit)? = null,
    val alAlternarFuenteDeArchivo: () -> Unit = {},
)
