package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta

/** Conecta la cuenta de la plataforma con el token dado. */
internal fun AsistenteActivity.conectarLaCuentaDeFacebook(
    plataforma: Plataforma,
    token: String,
    nombrePorDefecto: String,
): EstadoDeCuenta = flujoDeCuenta.conectarConToken(plataforma, token, nombrePorDefecto)
