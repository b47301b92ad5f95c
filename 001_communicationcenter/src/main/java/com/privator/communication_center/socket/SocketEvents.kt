package com.privator.communication_center.socket

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.json.JsonUtils
import com.privator.communication_center.networking.models.Request
import com.privator.communication_center.networking.models.RequestHeader
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.google.gson.reflect.TypeToken
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck
import io.socket.client.Socket
import org.json.JSONObject

/**
 * Emit data to the server with a response
 *
 * @param socket the socket used to send the data
 * @param endpoint endpoint to be used to send the request
 * @param event the event to be emitted
 * @param data to be emitted to the server
 * @param onSuccess callback called when the field [Response.data] is successfully parsed
 * @param onError callback called when the emit has failed
 * @param T the type of the [Response.data]
 */
internal inline fun <reified T> emitWithAck(socket: Socket, endpoint: String, event: String, data: Any?, noinline onSuccess: (T) -> Unit, noinline onError: (ResponseError) -> Unit) {

    // This throws to the caller right away and never reaches onError.
    if (data == null)
        throw ResponseError("100", "internal_error", "Emitting a null object")

    val request = JsonUtils.toJsonObject(CommunicationCenter.instance!!.gson, Request(RequestHeader(endpoint), data))
    CommunicationCenter.instance!!.networkLogger?.onMessageSent("com.privator.communication_center", event)
    CommunicationCenter.instance!!.networkLogger?.onMessageSent("com.privator.communication_center", request.toString())

    // The ack times out after 15000 ms, and the callback then gets a NoAck marker as its first
    // argument instead of a server reply.
    socket.emit(event, request, object : AckWithTimeOut(15000L) {
        override fun call(vararg args: Any?) {
            try {
                if (args.firstOrNull() is NoAck)
                    throw ResponseTimeoutError("408", "timeout_error", "Server response timed out!!")
                if (args.firstOrNull() != null) {
                    val responseType = object : TypeToken<Response<T>>() {}.type
                    val response: Response<T> = CommunicationCenter.instance!!.gson.fromJson(args[0].toString(), responseType)
                    // A server-sent error wins over any data, even when T is nullable.
                    response.error?.let { throw it }
                    // a non-nullable T requires successful, non-empty data
                    if (!isReified<T>() && (response.data == null || response.status != "success"))
                        throw response.error ?: ResponseError("500", "server_error", "Response - Server error")
                    // An exception thrown by onSuccess is caught below and reported through
                    // onError as a client_error.
                    onSuccess(response.data as T)
                    CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
                } else if (isReified<T>()) {
                    CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
                    onSuccess(null as T)
                } else {
                    throw ResponseError("500", "server_error", "Server response was null!!")
                }
            } catch (e: Throwable) {
                logEventError(event, e, request, args)
                // Only ResponseError instances reach the caller as they are. Any other failure,
                // such as a timeout marker being absent but the JSON failing to parse, becomes a
                // generic client_error.
                onError(e as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed"))
            }
        }
    })
}

/**
 * Listen to server notifications
 *
 * @param socket the socket used to listen to events
 * @param event the event to be listened to
 * @param onSuccess callback called when the field [Response.data] is successfully parsed
 * @param T the type of the [Response.data]
 */
internal inline fun <reified T> listen(socket: Socket, event: String, noinline onSuccess: (T) -> Unit) {
    socket.on(event) { args ->
        try {

            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", event)
            val responseType = object : TypeToken<Response<T>>() {}.type
            // An empty args array makes this indexing throw. That failure, like any other here, is
            // only logged, since this overload has no error callback.
            val response: Response<T> = CommunicationCenter.instance!!.gson.fromJson(args[0].toString(), responseType)
            response.error?.let { throw it }
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))
            onSuccess(response.data as T)

        } catch (e: Throwable) {
            logEventError(event, e, null, args)
        }
    }
}

/**
 * Listen to server notifications
 *
 * @param socket the socket used to listen to events
 * @param event the event to be listened to
 * @param onSuccess callback called when the event payload is successfully parsed
 * @param onError callback called when the event payload has parsing errors
 * @param T the type of the event payload
 */
internal inline fun <reified T> listen(socket: Socket, event: String, noinline onSuccess: (T) -> Unit, noinline onError: ((ResponseError) -> Unit)? = null) {
    socket.on(event) { args ->
        try {

            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", event)
            CommunicationCenter.instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", CommunicationCenter.instance!!.gson.toJson(args))

            // Missing arguments are an error only when T cannot hold null.
            if (args.isNullOrEmpty() && !isReified<T>())
                throw ResponseError("500", "server_error", "Response - Server unexpectedly nullable arguments received")

            // A single JSONObject first argument is parsed on its own. Otherwise the whole
            // argument array is serialized and parsed as T.
            val data = if (args.isEmpty()) null else {
                (if (args.isNotEmpty() && args[0] is JSONObject) args[0].toString() else CommunicationCenter.instance!!.gson.toJson(args))
                        .let { CommunicationCenter.instance!!.gson.fromJson<T>(it, object : TypeToken<T>() {}.type) }
            }
            onSuccess(data as T)

        } catch (e: Throwable) {
            logEventError(event, e, null, args)
            onError?.invoke(e as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed"))
        }
    }
}

fun logEventError(event: String?, e: Throwable, request: JSONObject?, vararg response: Any?) {
    CommunicationCenter.instance!!.networkLogger?.onError("com.privator.communication_center", """
                Event error failed!!!!:
                event = $event
                error_message = $e
                request = $request
                response = ${ (if (response.firstOrNull() is NoAck) "NoAck" else CommunicationCenter.instance!!.gson.toJson(response)) }
                """)
}

/**
 * Returns true when null can be cast to [T], that is when [T] is a nullable type.
 */
inline fun <reified T> isReified(): Boolean {
    return try {
        // Casting null to a reified non-nullable T throws, and a nullable T lets the cast pass, so
        // the caught exception is the answer.
        null as T
        true
    } catch (e: Throwable) {
        false
    }
}
