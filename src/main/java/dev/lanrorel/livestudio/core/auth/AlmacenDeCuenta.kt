package dev.lanrorel.livestudio.core.auth

import dev.lanrorel.livestudio.core.Plataforma

/**
 * Lo que de la conexión sobrevive al proceso (las cuentas y lo pendiente de conectar).
 */
interface AlmacenDeCuenta {
    /** La cuenta conectada a esa red, o `null` si no hay. */
    fun cuenta(plataforma: Plataforma): CuentaConectada?

    /** Recuerda la cuenta conectada. */
    fun guardar(cuenta: CuentaConectada)

    /** Olvida la cuenta (al desconectar). */
    fun borrar(plataforma: Plataforma)

    /** Lo pendiente de conectar. */
    fun pendiente(): PendienteDeCuenta?

    /** Guarda lo pendiente de conectar. */
    fun guardarPendiente(pendiente: PendienteDeCuenta?)
}
