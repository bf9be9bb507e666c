package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.EstadoDeLaRepeticion
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.withContext

/**
 * Toma la foto de la hoja en [despachador]: cierra el segmento, retiene y calibra la
 * frontera. Si la repetición sigue siendo [cargando], publica la hoja y le pasa la
 * retención; si al salir la retención sigue tomada, se suelta.
 */
internal suspend fun Estudio.alAbrirLaRepeticionBloque(
    despachador: CoroutineDispatcher,
    cargando: EstadoDeLaRepeticion,
    soltar: () -> Unit,
    cerrarElSegmento: () -> Boolean,
    retener: () -> Unit,
    frontera: () -> Long?,
    disponible: (Long) -> LongRange,
    goles: (Long) -> List<Long>
) {
    // Records whether this call still owns the retention, so the finally block releases it on
    // every exit unless ownership has been handed to the sheet.
    var retuve = false
    try {
        val foto = withContext(despachador) {
            cerrarElSegmento()
            retener()
            retuve = true
            val ancla = frontera()
            // Sin frontera no queda nada que retener.
            if (ancla == null) {
                soltar()
                retuve = false
            }
            FotoDeLaHoja(ancla, ancla?.let(disponible), ancla?.let(goles) ?: emptyList())
        }
        // Another repetition replaced this one while the snapshot was taken, so nothing is
        // published and finally releases the retention.
        if (repeticion !== cargando) return
        publicarLaRepeticion(hojaCon(foto), foto.fronteraMs)
        laHojaRetiene = retuve
        // Ownership now belongs to the sheet; clearing this stops finally from releasing it.
        retuve = false
        vigilarElMaterialNuevo()
    } finally {
        if (retuve) soltar()
    }
}
