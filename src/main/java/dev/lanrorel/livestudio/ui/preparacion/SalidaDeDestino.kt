package dev.lanrorel.livestudio.ui.preparacion

import dev.lanrorel.livestudio.core.Plataforma
import dev.lanrorel.livestudio.core.auth.EstadoDeCuenta

/**
 * Una salida de streaming tal como la pinta el paso "Transmisión": nombre, icono, cuenta
 * conectada y, si la necesita, el control genérico que pide.
 *
 * @property plataforma plataforma upstream; `null` es la personalizada, que no pide cuenta.
 * @property activa si el operador la dejó activada.
 * @property nota texto aclaratorio opcional de la salida.
 */
data class SalidaDeDestino(
    val plataforma: Plataforma?,
    val nombre: String,
    val icono: IconoDeDestino,
    val cuenta: EstadoDeCuenta = EstadoDeCuenta.SinConectar,
    val activa: Boolean = false,
    val configuracion: ConfiguracionDeLaSalida = ConfiguracionDeLaSalida.Ninguna,
    val nota: String? = null,
) {
    /**
     * Only the Conectada state counts as connected. Any other account state leaves this false, so
     * an upstream output can't be activated.
     */
    val conectada: Boolean get() = cuenta is EstadoDeCuenta.Conectada

    /** Una personalizada no pide cuenta; cualquier otra salida necesita estar conectada para activarse. */
    val sePuedeActivar: Boolean get() = plataforma == null || conectada

    /** La foto de la cuenta conectada, si la hay. */
    val foto: String? get() = (cuenta as? EstadoDeCuenta.Conectada)?.cuenta?.foto

    /**
     * Null whenever the account state isn't Conectada, as with foto.
     */
    val nombreDeLaCuenta: String? get() = (cuenta as? EstadoDeCuenta.Conectada)?.cuenta?.nombre
}
