package dev.lanrorel.livestudio.estudio

import dev.lanrorel.livestudio.ui.estudio.Fragmento

/**
 * Emite las tomas: si entraron, el aire pasa a la repetición del fragmento; si no,
 * vuelve al vivo. La retención heredada se suelta siempre al terminar.
 */
internal suspend fun Estudio.anunciarLaRepeticionBloque(
    retencionHeredada: Boolean,
    emitir: suspend (pedidas: List<Toma>) -> Boolean,
    tomas: List<Toma>,
    fragmento: Fragmento,
    soltar: () -> Unit
) {
    try {
        val entro = emitir(tomas)
        if (entro) {
            aireActual = Aire.EnRepeticion(fragmento.inicioMs, fragmento.largoMs)
            apagarElCarrusel()
            publicarElBadge(true)
        } else {
            aireActual = Aire.EnVivo
            refreshEscena()
            encenderElCarrusel()
            aplicarLaFormaDiferida()
        }
        // Reached on both branches, so the state is sealed whether the air went to repetition or
        // back to live.
        sellarEstado()
    } finally {
        // Runs even if emitir throws or the coroutine is cancelled, so the inherited retention
        // never outlives this call.
        if (retencionHeredada) soltar()
    }
}
