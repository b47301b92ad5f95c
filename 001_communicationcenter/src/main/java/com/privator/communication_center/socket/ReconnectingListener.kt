/*
 * Moves the channel into its reconnecting state when socket.io starts a reconnection attempt.
 * Failures go through the shared handler.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.networking.models.ResponseError
import io.socket.emitter.Emitter

/**
 * Maps a socket.io reconnecting event to [SocketChannel.onReconnecting]
 */
internal class ReconnectingListener(private val eventName: String?,
                                    private val callback: ((error: ResponseError) -> Unit)?,
                                    private val channel: SocketChannel<*, *>) : Emitter.Listener {

    override fun call(vararg args: Any) = handleChannelEvent(eventName, callback, args) { channel.onReconnecting() }
}
