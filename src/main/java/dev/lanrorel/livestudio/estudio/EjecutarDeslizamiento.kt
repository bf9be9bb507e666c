package dev.lanrorel.livestudio.estudio

import android.os.SystemClock

import dev.lanrorel.livestudio.core.Placa
import dev.lanrorel.livestudio.ui.EscenaAlAire
import dev.lanrorel.livestudio.ui.TransicionDeEscena

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

/**
 * Corre los cuadros de un deslizamiento en el tiempo que el propio
 * deslizamiento marca. Si la transición deja de estar vigente, el
 * deslizamiento se suelta. Al terminar, publica el último cuadro y la
 * escena entrante en la placa.
 */
internal suspend fun Estudio.ejecutarDeslizamiento(
    deslizamiento: TransicionDeEscena,
    entrante: EscenaAlAire,
    placa: Placa?,
) {
    val inicio = SystemClock.elapsedRealtime()
    for (indice in 0 until deslizamiento.cuadros) {
        // Each wait is measured from the single start time, so a late frame does not delay the
        // next ones; a late frame is not waited for.
        val espera = deslizamiento.instanteDelCuadro(indice) + inicio - SystemClock.elapsedRealtime()
        if (espera > 0) delay(espera)
        val cuadro = withContext(Dispatchers.Default) {
            deslizamiento.cuadroDeslizado(indice)
        }
        // Checked after the off-thread render, because the transition may have been replaced
        // meanwhile.
        if (!transiciones.sigueVigente(deslizamiento)) return
        publisher.setPlacaCompuesta(cuadro, entrante)
        mostrarCuadroEnLaPlaca(cuadro)
    }
    // El último cuadro cierra la transición antes de publicar la escena.
    val ultimo = withContext(Dispatchers.Default) {
        deslizamiento.ultimoCuadro()
    }
    if (!transiciones.sigueVigente(deslizamiento)) return
    transiciones.terminar(deslizamiento)
    publisher.setPlacaCompuesta(ultimo, entrante)
    publicarLaEscena(placa, entrante)
}
