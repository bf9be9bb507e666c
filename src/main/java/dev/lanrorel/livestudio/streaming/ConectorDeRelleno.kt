/*
 * Ignores each connection, authentication and bitrate event it overrides, so a listener that
 * delegates to it needs to override only the events it handles.
 */
package dev.lanrorel.livestudio.streaming

import com.pedro.common.ConnectChecker

/** Un oyente que no escucha nada. */
class ConectorDeRelleno : ConnectChecker {
    override fun onConnectionStarted(url: String) = Unit
    override fun onConnectionSuccess() = Unit

    override fun onConnectionFailed(reason: String) = Unit
    override fun onDisconnect() = Unit

    override fun onAuthError() = Unit
    override fun onAuthSuccess() = Unit
    override fun onNewBitrate(bitrate: Long) = Unit
}
