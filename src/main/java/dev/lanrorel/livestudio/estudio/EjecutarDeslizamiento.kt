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
    dz: TransicionDeEscena,
    entrante: EscenaAlAire,
    marca: Placa?,
) {
    val inicio = SystemClock.elapsedRealtime()
    for (cuadro in 0 until dz.cuadros) {
        // Each wait is measured from the single start time, so a late frame does not delay the
        // next ones; a late frame is not waited for.
        val espera = dz.instanteDelCuadro(cuadro) + inicio - SystemClock.elapsedRealtime()
        if (espera > 0) delay(espera)
        val buffer = withContext(Dispatchers.Default) {
            dz.cuadroDeslizado(cuadro)
        }
        // Checked after the off-thread render, because the transition may have been replaced
        // meanwhile.
        if (!transiciones.sigueVigente(dz)) return
        publisher.setPlacaCompuesta(buffer, entrante)
        mostrarCuadroEnLaPlaca(buffer)
    }
    // El último cuadro cierra la transición antes de publicar la escena.
    val ultimo = withContext(Dispatchers.Default) {
        dz.ultimoCuadro()
    }
    if (!transiciones.sigueVigente(dz)) return
    transiciones.terminar(dz)
    publisher.setPlacaCompuesta(ultimo, entrante)
    publicarLaEscena(marca, entrante)
}
