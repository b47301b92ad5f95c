/*
 * Checks the server's reply to a join-room request but hands no data or result to any caller. A
 * timeout, a missing reply, an error inside the reply or a non-success status is thrown, then
 * caught and only logged with the event name and payload. A successful reply that has data only
 * reaches the network logger.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.privator.communication_center.networking.models.RoomResponse
import com.privator.communication_center.socket.logEventError
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck
import org.json.JSONObject

class JoinRoomAck(private val eventName:String, private val payload: JSONObject, timeout: Long) : AckWithTimeOut(timeout) {

    override fun call(vararg args: Any) {

        try {

            // NoAck as the first argument marks a timeout, raised as code 408 before any parsing.
            if (args.firstOrNull() is NoAck) {
                throw ResponseTimeoutError(
                        "408",
                        "timeout_error",
                        "Server response timed out!!"
                )
            }

            val response = args.firstOrNull()?.let {
                val responseType = RoomResponseTypeToken().type
                val result = (CommunicationCenter.instance!!.gson.fromJson(it.toString(), responseType) as Response<RoomResponse>)

                // An error object inside the reply is thrown before the status is checked, even if
                // status says success.
                result.error?.let { value -> throw(value) }
                result
            } ?: throw ResponseError(
                    "500",
                    "server_error",
                    "Server response was null!!"
            )

            response.apply {
                if (data != null && status == "success")
                    CommunicationCenter.instance!!.networkLogger?.onMessageReceived(
                            "com.privator.communication_center",
                            CommunicationCenter.instance!!.gson.toJson(args)
                    )
                else
                    throw error
                            ?: ResponseError(
                                    "500",
                                    "server_error",
                                    "Response - Server error"
                            )
            }

        } catch (e: Throwable) {

            // Every failure ends here and is only logged, never rethrown. This includes Gson parse
            // errors and a CommunicationCenter instance that is still null.
            logEventError(eventName, e, payload, args)
        }
    }
}
