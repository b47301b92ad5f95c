/*
 * Handles the socket disconnect event. It logs the event name and raw arguments, reads the
 * arguments as a list of strings, and tells the owning SocketChannel whether the server or the
 * client ended the connection. Any throwable raised while logging or parsing is logged through
 * logEventError and passed to the optional callback.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.networking.models.ResponseError
import io.socket.emitter.Emitter
import org.json.JSONObject

internal class DisconnectListener(private val eventName: String?,

                                  private val callback: ((error: ResponseError) -> Unit)?,

                                  private val channel: SocketChannel<*, *>) : Emitter.Listener {

    override fun call(vararg args: Any) {

        try {
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", eventName)
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))

            // A JSONObject first argument is used in its string form; otherwise the whole argument
            // array is serialized, so a single reason "x" becomes ["x"].
            val jsonResponse = if (args.isNullOrEmpty()) null else if (args.isNotEmpty() && args[0] is JSONObject) args[0].toString() else CommunicationCenter.instance!!.gson.toJson(args)
            val responseList = CommunicationCenter.instance!!.gson.fromJson<ArrayList<String>>(jsonResponse, DisconnectTypeToken().type)

            // Null or empty arguments, and any other reason, are treated as a client disconnect.
            if (responseList?.contains(SocketChannel.IO_SERVER_DISCONNECT) == true) {
                channel.handleDisconnect(SocketChannel.IO_SERVER_DISCONNECT)
            } else {
                channel.handleDisconnect(SocketChannel.IO_CLIENT_DISCONNECT)
            }

        } catch (exception: Throwable) {

            logEventError(eventName, exception, null, args)

            // A throwable that is not a ResponseError is replaced by a generic parsing error.
            callback?.invoke(exception as? ResponseError
                    ?: ResponseError("100", "client_error", "Response parsing failed"))
        }
    }
}
