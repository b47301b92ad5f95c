/*
 * Makes a failed socket.io reconnection a disconnect of the channel, so the session hears of it as
 * it would of any other disconnect. The shared handler logs and reports any failure.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.networking.models.ResponseError
import io.socket.emitter.Emitter

/**
 * Maps a socket.io reconnect_failed event to a disconnect that the session is told of
 */
internal class ReconnectFailedListener(private val eventName: String?,
                                       private val callback: ((error: ResponseError) -> Unit)?,
                                       private val channel: SocketChannel<*, *>) : Emitter.Listener {

    /**
     * If no event name was given, the literal "reconnect_failed" serves as the disconnect reason.
     */
    override fun call(vararg args: Any) = handleChannelEvent(eventName, callback, args) { channel.handleDisconnect(eventName ?: "reconnect_failed") }
}
