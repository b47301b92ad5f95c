/*
 * Turns socket.io events into channel state changes. The listener class hands its event to
 * handleChannelEvent, which the reconnect listeners also use. handleChannelEvent logs the receipt
 * through the CommunicationCenter network logger, runs the channel action, and turns any throwable
 * into a ResponseError for the optional callback.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.networking.models.ResponseError
import io.socket.emitter.Emitter

/**
 * Maps a socket.io connect event to [SocketChannel.onConnected]
 */
internal class ConnectListener(private val eventName: String?,
                               private val callback: ((error: ResponseError) -> Unit)?,
                               private val channel: SocketChannel<*, *>) : Emitter.Listener {

    override fun call(vararg args: Any) = handleChannelEvent(eventName, callback, args) { channel.onConnected() }
}

/**
 * Logs the event and runs [block]; any failure is logged and passed to callback, which may be null.
 */
internal fun handleChannelEvent(eventName: String?, callback: ((error: ResponseError) -> Unit)?, args: Array<out Any>, block: () -> Unit) {
    try {
        // `instance!!` sits inside the try, so an uninitialised CommunicationCenter is caught,
        // logged and reported like any failure of block, and block does not run.
        CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", eventName)
        block()
    } catch (exception: Throwable) {
        // The raw args go to the error log so the payload that failed can be seen there; on
        // success they are never read.
        logEventError(eventName, exception, null, args)
        // A caught ResponseError reaches the callback unchanged; any other throwable becomes a
        // fixed client_error with code "100". With no callback, the failure is only logged.
        callback?.invoke(exception as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed"))
    }
}
