/*
 * Turns the server's reply to an active-calls request into a list of ActiveCall values, or into a
 * ResponseError. Either result is handed to the SocketChannel as a posted task that carries this
 * ack. A timeout, a missing reply, an error inside the reply or a non-success status is thrown.
 * All of these are caught in one catch block, where they are logged with the event name and
 * payload.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.ActiveCallsListResponse
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.privator.communication_center.socket.logEventError
import com.privator.communication_center.socket.SocketChannel
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener
import com.google.gson.reflect.TypeToken
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck
import org.json.JSONObject

/**
 * Ack for the active-calls request. Success and failure are always queued through client.postTask
 * rather than called from here.
 */
internal class ActiveCallsAck(private val eventName: String, private val payload: JSONObject, timeout: Long, private val client: SocketChannel<CallListener, CallHandler>,
                     internal val onActiveCallsReceived: ((List<ActiveCall>?) -> Unit),
                     internal val onError: (String?) -> Unit) : AckWithTimeOut(timeout) {

    override fun call(vararg args: Any) {

        try {

            // A NoAck first argument marks a timeout, so it is checked before parsing and gives
            // code 408 rather than a parse failure.
            if (args.firstOrNull() is NoAck)
                throw ResponseTimeoutError(code = "408", reason = "timeout_error", message = "Server response timed out!!")

            val response = args.firstOrNull()?.let {
                val responseType = object : TypeToken<Response<ActiveCallsListResponse>>() {}.type
                val result = (CommunicationCenter.instance!!.gson.fromJson(it.toString(), responseType) as Response<ActiveCallsListResponse>)

                // An error object in the reply is thrown before the status is checked, so it wins
                // even when status reads success.
                result.error?.let { value -> throw value }
                result
            } ?: throw ResponseError(code = "500", reason = "server_error", message = "Server response was null!!")

            response.apply {
                if (data != null && status == "success")
                    // Every item needs a non-null roomAlias, options and participants. A single
                    // null throws a NullPointerException, and the whole reply is then reported as
                    // a client error instead of a partial list.
                    client.postTask(ActiveCallsSuccessNotifier((data as ActiveCallsListResponse).activeCalls.map { ActiveCall(callId = it.roomAlias!!, callOptions = it.options!!, participants = it.participants!!) }, this@ActiveCallsAck))
                else
                    throw error ?: ResponseError(code = "500", reason = "server_error", message = "Response - Server error")

                // Only the success path reaches this logging, because the else branch throws. The
                // success task is already posted by the time the reply is logged.
                CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
            }

        } catch (e: Throwable) {

            logEventError(eventName, e, payload, args)

            // A ResponseError keeps its own code and reason. Any other throwable, such as a Gson
            // failure or a null from !!, becomes code 100.
            val error = e as? ResponseError ?: ResponseError(code = "100", reason = "client_error", message = "Response parsing failed")

            client.postTask(ActiveCallsErrorNotifier(error, this))
        }
    }
}
