// Stand-in de RootEncoder (com.pedro.common), que ningún registro sirve: solo lo que la app llama.
package com.pedro.common

/** Avisos de la conexión de un cliente de emisión con su servidor. */
interface ConnectChecker {
    fun onConnectionStarted(url: String)
    fun onConnectionSuccess()
    fun onConnectionFailed(reason: String)
    fun onNewBitrate(bitrate: Long)
    fun onDisconnect()
    fun onAuthError()
    fun onAuthSuccess()
}
