/*
 * Publishes to every connected account at once, one coroutine per account on the IO dispatcher,
 * and waits for all of them inside coroutineScope. Results keep the map's iteration order, not
 * finishing order. If any publish throws, awaitAll rethrows it and the scope cancels the rest, so
 * no partial list comes back.
 */
package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.CuentaConectada
import dev.lanrorel.livestudio.core.auth.DestinoDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeFacebook
import dev.lanrorel.livestudio.core.auth.VisibilidadDeYoutube

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope

/**
 * Publica en todas las cuentas A LA VEZ y junta el resultado de cada una.
 */
internal suspend fun AsistenteActivity.resultadosDeLaSalida(
    cuentas: Map<Plataforma, CuentaConectada>,
    sesionDeFacebook: AsistenteActivity.SesionDePublicacionDeFacebook?,
    sinPermiso: String,
    destinoFacebook: DestinoDeFacebook,
    visibilidadYoutube: VisibilidadDeYoutube,
    visibilidadFacebook: VisibilidadDeFacebook,
    titulo: String,
    descripcion: String,
    ahoraMs: Long,
): List<AsistenteActivity.ResultadoDeLaSalida> =
    coroutineScope {
        // The platform key is dropped, and only the account value is passed on.
        cuentas.entries
            .map { (_, cuenta) ->
                async(Dispatchers.IO) {
                    // Every call gets the same session and the same ahoraMs, so all accounts share
                    // one timestamp.
                    emitirEnLaPlataforma(
                        cuenta, sesionDeFacebook, sinPermiso,
                        destinoFacebook, visibilidadYoutube, visibilidadFacebook,
                        titulo, descripcion, ahoraMs,
                    )
                }
            }.awaitAll()
    }
