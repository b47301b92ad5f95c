package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.socket.logEventError
import com.privator.communication_center.socket.SocketChannel
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.privator.communication_center.networking.models.RoomResponse
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck
import org.json.JSONObject

/** CallUpgradeAck - Ack triggered on call upgrade to audio and video performed.
 * @param tag to identify the ack call and print logs
 * @param json the json which caused the ack
 * @param timeout the timeout with which ack will throw an error if socket does not reply
 * @param client the client which performed the ack, used to post the callbacks
 * @param onSuccess notifies when the upgrade succeeded
 * @param onError notifies when the upgrade failed
 */
internal class CallUpgradeAck(private val tag: String, private val json: JSONObject?, timeout: Long, private val client: SocketChannel<CallListener, CallHandler>, private val onSuccess: (String) -> Unit, private val onError: (String) -> Unit) : AckWithTimeOut(timeout) {

    override fun call(vararg args: Any?) {
        // The try is an expression: success returns early, and any throwable becomes the value
        // handled after the block.
        val error = try {
            // A NoAck first argument is reported as a 408 timeout error.
            if (args.firstOrNull() is NoAck) throw ResponseTimeoutError("408", "timeout_error", "Server response timed out!!")
            if (args.firstOrNull() == null) throw ResponseError("500", "server_error", "Server response was null!!")
            val response = CommunicationCenter.instance!!.gson.fromJson<Response<RoomResponse>>(
                args[0].toString(),
                RoomResponseType().type
            )
            response.error?.run { throw this }
            // Data alone is not enough: status must also equal "success". Without a server error,
            // a generic 500 is raised.
            if (response.data == null || response.status != "success") throw response.error
                    ?: ResponseError("500", "server_error", "Response - Server error")
            val roomResponse = response.data as RoomResponse
            // Success is posted through the client, and the full args are logged only afterwards.
            client.postTask { onSuccess.invoke(roomResponse.roomAlias) }
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
            return
        } catch (e: Throwable) {
            e
        }
        logEventError(tag, error, json, args)
        // Non-ResponseError throwables, such as a Gson parse failure, are mapped to a "100"
        // client_error.
        val responseError = error as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed")
        // The message falls back to the reason, then to a fixed text, so onError always receives a
        // non-null string.
        client.postTask { onError.invoke(responseError.message ?: responseError.reason ?: "Failed to upgrade to audio&video") }
    }
}
