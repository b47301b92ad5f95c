/*
 * Handles the server's reply to a create or join request, with a timeout. The reply is parsed into
 * Response<DialCallResponse>, and every problem is turned into a ResponseError. Success goes to
 * the channel as a DialCallSuccessDispatcher task and failure as a DialCallFailureCallback task,
 * each given this ack so it can reach onSuccess or onFailure.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.privator.communication_center.socket.logEventError
import com.privator.communication_center.socket.SocketChannel
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck
import org.json.JSONObject

/**
 * Dial-call ack. Both callbacks are always queued through client.postTask instead of being invoked
 * here.
 */
internal class DialCallAck(private val eventName: String, private val payload: JSONObject, timeout: Long,
                   private val client: SocketChannel<CallListener, CallHandler>,
                   internal val onSuccess: (roomAlias: String, callHost: CallHost, callOptions: CallOptionResponse?, callParticipants: BaseCallParticipants) -> Unit,
                   internal val onFailure: (String?) -> Unit) : AckWithTimeOut(timeout) {

    /**
     * Normally args holds one JSON object, the server's reply.
     */
    override fun call(vararg args: Any) {

        try {
            // A NoAck first argument means the ack timeout expired, and it is treated as a 408
            // timeout.
            if (args.firstOrNull() is NoAck)
                throw ResponseTimeoutError(code = "408", reason = "timeout_error", message = "Server response timed out!!")

            // The reply is parsed from its string form with the shared Gson.
            val response = args.firstOrNull()?.let {
                val responseType = DialCallResponseType().type
                val result = (CommunicationCenter.instance!!.gson.fromJson(it.toString(), responseType) as Response<DialCallResponse>)
                // An error object in the body fails the dial even when data is present.
                result.error?.let { value -> throw value }
                result
            } ?: throw ResponseError(code = "500", reason = "server_error", message = "Server response was null!!")

            // Success needs both data and the status "success". Otherwise the body's error is
            // thrown, or a 500 server_error when there is none.
            response.apply {
                if (data != null && status == "success")
                    // Required fields are checked only when the posted task runs, so a null
                    // roomAlias throws then, outside this try block.
                    client.postTask(DialCallSuccessDispatcher(data as DialCallResponse, this@DialCallAck))
                else
                    throw error ?: ResponseError(code = "500", reason = "server_error", message = "Response - Server error")

                // Reached only after success was posted. The failure branch throws before this
                // log.
                CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
            }

        } catch (e: Throwable) {

            // Logs the request payload and the raw arguments before the failure is queued.
            logEventError(eventName, e, payload, args)

            // Other exceptions, for example a Gson parse error, become code 100 client_error.
            val error = e as? ResponseError ?: ResponseError(code = "100", reason = "client_error", message = "Response parsing failed")

            // A ResponseError thrown above, including the 408 timeout, reaches the failure
            // callback unchanged.
            client.postTask(DialCallFailureCallback(error, this))
        }
    }
}
