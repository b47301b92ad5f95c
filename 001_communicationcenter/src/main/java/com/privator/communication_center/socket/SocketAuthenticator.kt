/*
 * Runs the socket authentication handshake and records whether it succeeded. authenticate gets the
 * channel's socket, emits an auth request with an acknowledgement timeout, and turns the ack into
 * either a CallClientUser or a ResponseError. Two flags hold the state: authenticated and
 * canAuthenticate. A timeout disconnects the channel and still allows another attempt. Any other
 * failure blocks further attempts until reset is called.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.call_client.User
import com.privator.communication_center.json.JsonUtils
import com.privator.communication_center.networking.models.AuthRequest
import com.privator.communication_center.networking.models.AuthResponse
import com.privator.communication_center.networking.models.Request
import com.privator.communication_center.networking.models.RequestHeader
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.privator.communication_center.networking.models.logIfDeprecated
import com.google.gson.reflect.TypeToken
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck

internal class SocketAuthenticator(private val clientId: String, private val user: User, private val channel: SocketChannel<*, *>) {

    fun isAuthenticated() = authenticated

    fun canAuthenticate() = canAuthenticate

    /**
     * Becomes true only after a successful ack. A non-timeout failure or reset clears it.
     */
    private var authenticated = false

    /**
     * Gates authenticate. A non-timeout error sets it to false, and only a timeout or reset sets
     * it back to true.
     */
    private var canAuthenticate = true

    fun authenticate(onSuccess: ((CallClientUser) -> Unit), onError: ((ResponseError) -> Unit)) {
        // Returns without calling either callback while a previous error has disabled
        // authentication.
        if (!canAuthenticate) return

        // If the channel gives no socket, nothing is sent and neither callback fires.
        val socket = channel.getOrCreateSocket()

        socket?.let {
            // user.userAlias must not be null. The !! throws here, outside the ack handler's try
            // block.
            val authRequest = Request(
                RequestHeader(ProtocolConstants.PROTOCOL_VERSION),
                AuthRequest(userAlias = user.userAlias!!, appId = clientId)
            )
            // Serialized once, then reused for the logger and for the error log in the catch
            // block.
            val authRequestJson = JsonUtils.toJsonObject(CommunicationCenter.instance!!.gson, authRequest)
            CommunicationCenter.instance!!.networkLogger?.onMessageSent("com.privator.communication_center", ProtocolConstants.AUTHENTICATE_EVENT)
            CommunicationCenter.instance!!.networkLogger?.onMessageSent("com.privator.communication_center", authRequestJson.toString())
            // The ack runs either with the server reply or, after 15000 ms, with a NoAck marker,
            // which is handled below.
            socket.emit(ProtocolConstants.AUTHENTICATE_EVENT, authRequestJson, object : AckWithTimeOut(15000) {
                override fun call(vararg result: Any?) {
                    try {
                        // An ack with no arguments becomes a 500 server_error.
                        val response = result.firstOrNull() ?: throw ResponseError(
                            "500",
                            "server_error",
                            "Server response was null!!"
                        )
                        // A NoAck marker becomes a 408 ResponseTimeoutError, which takes the
                        // disconnect branch below.
                        if (response is NoAck) throw ResponseTimeoutError(
                            "408",
                            "timeout_error",
                            "Server response timed out!!"
                        )
                        // Parses the reply's string form with the shared Gson. The TypeToken keeps
                        // the generic Response<AuthResponse> type.
                        val responseObject =
                            CommunicationCenter.instance!!.gson.fromJson(response.toString(), object : TypeToken<Response<AuthResponse>>() {}.type) as Response<AuthResponse>
                        // A non-null error is thrown even when the status reads success.
                        responseObject.error?.let { throw it }
                        if (responseObject.data == null || responseObject.status != "success") throw responseObject.error ?: ResponseError(
                            "500",
                            "server_error",
                            "Response - Server error"
                        )
                        responseObject.data!!.clientSupportDetails.logIfDeprecated()
                        // The flag is set before onSuccess runs, so the callback already sees
                        // isAuthenticated() return true.
                        authenticated = true
                        // This call is inside the try block, so an exception thrown by onSuccess
                        // is caught below and reported to onError as a client_error.
                        onSuccess.invoke(responseObject.data!!.user)
                        CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(result))
                    } catch (exception: Throwable) {
                        // Logs the failure with the request JSON and the raw ack arguments before
                        // classifying it.
                        logEventError(ProtocolConstants.AUTHENTICATE_EVENT, exception, authRequestJson, result)
                        // Any non-ResponseError, for example a Gson parse failure or a bad cast,
                        // becomes code 100 client_error.
                        val error = exception as? ResponseError ?: ResponseError(
                            "100",
                            "client_error",
                            "Response parsing failed"
                        )
                        // A timeout never reaches onError. Authentication stays allowed and the
                        // channel is disconnected.
                        if (error is ResponseTimeoutError) {
                            canAuthenticate = true
                            channel.disconnect()
                        } else {
                            // Any other error disables authentication until reset, then passes the
                            // error to onError.
                            authenticated = false
                            canAuthenticate = false
                            onError.invoke(error)
                        }
                    }
                }
            })
        }
    }

    /**
     * Restores both flags to their initial values, so authenticate works again after a failure.
     */
    fun reset() {
        authenticated = false
        canAuthenticate = true
    }
}
