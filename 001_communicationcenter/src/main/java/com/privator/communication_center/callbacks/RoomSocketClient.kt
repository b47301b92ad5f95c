/*
 * Sends room-create, dial and answer requests over the communication socket and turns each server
 * acknowledgement into a result. The dial, answer and room-create methods first check
 * socket.connected(). If the socket is connected, they call sendEvent with a message object and a
 * factory that builds an AckWithTimeOut. Each ack rejects a timeout or null reply. It then parses
 * args[0] with the shared Gson instance into a typed Response and requires no error, non-null data
 * and status success. The dial acks then hand the result on through postTask, and accepted replies
 * are recorded with the network logger. Failures go to logEventError and are mapped to a
 * ResponseError.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.CommunicationCenter.Companion.instance
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.core.logEventError
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.networking.models.DialActionResponse
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.ResponseTimeoutError
import com.privator.communication_center.networking.models.RoomResponse
import com.privator.communication_center.socket.SocketEvents
import com.google.gson.reflect.TypeToken
import io.socket.client.AckWithTimeOut
import io.socket.client.NoAck
import org.json.JSONObject
import java.lang.reflect.Type

/**
 * Relies on SocketClient for socket, sendEvent, postTask, tag and observers. Dial results and most
 * errors reach callers through postTask rather than directly from an ack's call.
 */
internal class RoomSocketClient : SocketClient() {

    /**
     * This notifier is posted rather than calling onError inline, so a disconnected-channel
     * failure reaches the caller asynchronously, the same way DialCallAck delivers server errors.
     */
    private class ChannelDisconnectedNotifier(private val onError: (message: String) -> Unit) : () -> Unit {
        override fun invoke() {
            onError("Channel is disconnected")
        }
    }

    /**
     * Handles the room-create reply. timeout is the AckWithTimeOut limit, and TAG and eventData
     * are used only when logging an error.
     */
    internal class RoomCreateAck(private val TAG: String, private val eventData: JSONObject?, private val timeout: Long) : AckWithTimeOut(timeout) {

        /**
         * Subclassing TypeToken keeps the full Response<RoomResponse> type at runtime, despite
         * erasure, so Gson can build the nested data object.
         */
        private class RoomCreationResponseType : TypeToken<Response<RoomResponse>>()

        /**
         * Order matters here: the timeout and null checks run before args[0].toString(), so
         * neither case reaches Gson.
         */
        override fun call(vararg args: Any?) {

            @Suppress("UNCHECKED_CAST")
            try {
                // check if the ack callback is timed out
                if (args.firstOrNull() is NoAck) throw ResponseTimeoutError("408", "timeout_error", "Server response timed out!!")

                // check if there are args
                if (args.firstOrNull() == null) throw ResponseError("500", "server_error", "Server response was null!!")

                // parse response
                val typeToken: Type = RoomCreationResponseType().type
                // instance!! throws if the CommunicationCenter singleton is unset. Like a Gson
                // syntax failure, that exception lands in the catch block and is logged.
                val response: Response<RoomResponse?> = (instance!!.gson.fromJson(args[0].toString(), typeToken) as Response<RoomResponse?>).also {
                    // A server-supplied error always takes priority. Past this check error is
                    // null, so a null payload or a status other than success becomes the generic
                    // 500 server error.
                    if (it.error != null) throw it.error!!

                    // check the data nullability
                    if (it.data == null || it.status != "success") throw it.error ?: ResponseError("500", "server_error", "Response - Server error")
                    // Only accepted replies reach the network logger, which receives the whole
                    // args array re-serialized by Gson. A null networkLogger skips the record.
                    instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", instance!!.gson.toJson(args))
                }!!

            } catch (exception: Throwable) {
                // Every Throwable, including a NullPointerException from the !! assertions, is
                // logged with the tag, the original event data and the raw args.
                logEventError(TAG, exception, eventData, args)
                val error = exception as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed")
            }
        }
    }

    /**
     * Serves as the ack for all three dial methods. On success it posts CallCreatedNotifier, and
     * on any failure it posts onError. client supplies postTask.
     */
    internal class DialCallAck(private val TAG: String, private val eventData: JSONObject?, private val timeout: Long, private val client: RoomSocketClient, private val onCallCreated: (roomAlias: String, callHost: CallHost, options: CallOptionResponse?, participants: BaseCallParticipants) -> Unit, private val onError: (message: String) -> Unit) : AckWithTimeOut(timeout) {

        /**
         * Unpacks a validated DialCallResponse inside the posted task, leaving options possibly
         * null. The !! checks on roomAlias, callHost and participants run there, after call has
         * returned, so call's catch block does not cover them.
         */
        private class CallCreatedNotifier(private val response: DialCallResponse, private val ack: DialCallAck) : () -> Unit {
            override fun invoke() {
                val roomAlias = response.roomAlias!!
                val callHost = response.callHost!!
                val options = response.options
                val participants: BaseCallParticipants = response.participants!!
                ack.onCallCreated(roomAlias, callHost, options, participants)
            }
        }

        /**
         * Runs the same timeout, null, parse and status checks as RoomCreateAck, but routes the
         * outcome to the dial callbacks.
         */
        override fun call(vararg args: Any?) {

            @Suppress("UNCHECKED_CAST")
            try {
                // check if the ack callback is timed out
                if (args.firstOrNull() is NoAck) throw ResponseTimeoutError("408", "timeout_error", "Server response timed out!!")

                // check if there are args
                if (args.firstOrNull() == null) throw ResponseError("500", "server_error", "Server response was null!!")

                // parse response
                val typeToken: Type = object : TypeToken<Response<DialCallResponse>>() {}.type
                // The anonymous TypeToken subclass captures Response<DialCallResponse> the same
                // way RoomCreationResponseType does for rooms.
                val response: Response<DialCallResponse?> = (instance!!.gson.fromJson(args[0].toString(), typeToken) as Response<DialCallResponse?>).also {
                    if (it.error != null) throw it.error!!

                    // check the data nullability
                    if (it.data == null || it.status != "success") throw it.error ?: ResponseError("500", "server_error", "Response - Server error")
                    // post the response in the main thread
                    client.postTask(CallCreatedNotifier(it.data as DialCallResponse, this))
                    // This line runs after postTask has queued the notifier, so the network record
                    // is written even though the callback has not run yet.
                    instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", instance!!.gson.toJson(args))
                }!!

            } catch (exception: Throwable) {
                logEventError(TAG, exception, eventData, args)
                // A failure that is not a ResponseError, such as a Gson parse exception, collapses
                // into a client_error with code 100, so the callback never sees the raw exception.
                val error = exception as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed")
                client.postTask {
                    // The text falls back from message to reason. Only when both are null does
                    // onError receive Failed to create call.
                    val message = error.message ?: error.reason
                    onError(message ?: "Failed to create call")
                }
            }
        }
    }

    /**
     * Serves as the ack for answerCall. On success it posts only the CallHost to onCallHost.
     * Failures go to client.observers keyed by callId, not to answerCall's onError.
     */
    internal class DialActionAck(private val TAG: String, private val eventData: JSONObject?, private val timeout: Long, private val client: RoomSocketClient, private val onCallHost: (callHost: CallHost) -> Unit, private val callId: String) :
            AckWithTimeOut(timeout) {

        /**
         * Captures Response<DialActionResponse> for Gson, as RoomCreationResponseType does for
         * rooms.
         */
        private class DialActionResponseType : TypeToken<Response<DialActionResponse>>()

        override fun call(vararg args: Any?) {

            @Suppress("UNCHECKED_CAST")
            try {
                // check if the ack callback is timed out
                if (args.firstOrNull() is NoAck) throw ResponseTimeoutError("408", "timeout_error", "Server response timed out!!")

                // check if there are args
                if (args.firstOrNull() == null) throw ResponseError("500", "server_error", "Server response was null!!")

                // parse response
                val typeToken: Type = DialActionResponseType().type
                val response: Response<DialActionResponse?> = (instance!!.gson.fromJson(args[0].toString(), typeToken) as Response<DialActionResponse?>).also {
                    // As in the other acks, a server error wins; otherwise a null payload or a
                    // status other than success becomes the generic 500.
                    if (it.error != null) throw it.error!!

                    // check the data nullability
                    if (it.data == null || it.status != "success") throw it.error ?: ResponseError("500", "server_error", "Response - Server error")
                    // post the response in the main thread
                    client.postTask {
                        // The !! assertions run when the posted task executes, so a missing
                        // callHost throws there and is not handled by call's catch block.
                        onCallHost(it.data!!.callHost!!)
                    }
                    instance!!.networkLogger?.onMessageReceived("com.privator.communication_center", instance!!.gson.toJson(args))
                }!!

            } catch (exception: Throwable) {
                logEventError(TAG, exception, eventData, args)
                val error = exception as? ResponseError ?: ResponseError("100", "client_error", "Response parsing failed")
                val message = error.message ?: error.reason
                // Unlike DialCallAck, this failure is delivered directly on the thread that
                // invoked call. The text falls back from message to reason to Failed to answer,
                // wrapped in UserAuthenticationFailure.
                client.observers.onCallError(callId, UserAuthenticationFailure(message ?: "Failed to answer"))
            }
        }
    }

    /**
     * MessageAck.DIAL_NUMBERS is the ack timeout, and the factory's argument becomes DialCallAck's
     * eventData for error logging.
     */
    fun dialParticipants(roomAlias: String, roomId: String, participants: List<String>, callType: CallType, permissions: BaseCallParticipantPermissions, options: CallOptionRequest, customData: String?, onCallCreated: (roomAlias: String, callHost: CallHost, options: CallOptionResponse?, participants: BaseCallParticipants) -> Unit, onError: (message: String) -> Unit) {
        // Only if channel is connected dispatch the event
        if (socket.connected()) sendEvent(SocketEvents.COMMUNICATION_CENTER_DIAL_NUMBERS, DialMessage(roomAlias, roomId, participants, callType, permissions, options, customData)) { DialCallAck(tag, it, MessageAck.DIAL_NUMBERS, this, onCallCreated, onError) } else postTask(ChannelDisconnectedNotifier(onError))
    }

    /**
     * Follows the same flow as dialParticipants, but the message also carries area and the timeout
     * is MessageAck.DIAL_USERS.
     */
    fun dialUsers(roomAlias: String, roomId: String, users: List<String>, area: AreaResponse, callType: CallType, permissions: BaseCallParticipantPermissions, options: CallOptionRequest, customData: String?, onCallCreated: (roomAlias: String, callHost: CallHost, options: CallOptionResponse?, participants: BaseCallParticipants) -> Unit, onError: (message: String) -> Unit) {
        // Only if channel is connected dispatch the event
        if (socket.connected()) sendEvent(SocketEvents.COMMUNICATION_CENTER_DIAL_USERS, DialMessage(roomAlias, roomId, users, area, callType, permissions, options, customData)) { DialCallAck(tag, it, MessageAck.DIAL_USERS, this, onCallCreated, onError) } else postTask(
                ChannelDisconnectedNotifier(onError)
        )
    }

    /**
     * Sends the group list under COMMUNICATION_CENTER_DIAL_GROUPS with MessageAck.DIAL_GROUPS as
     * the timeout. Results flow through DialCallAck as in the other dial methods.
     */
    fun dialGroups(roomAlias: String, roomId: String, groups: List<String>, area: AreaResponse, callType: CallType, permissions: BaseCallParticipantPermissions, options: CallOptionRequest, customData: String?, onCallCreated: (roomAlias: String, callHost: CallHost, options: CallOptionResponse?, participants: BaseCallParticipants) -> Unit, onError: (message: String) -> Unit) {
        // Only if channel is connected dispatch the event
        if (socket.connected()) sendEvent(SocketEvents.COMMUNICATION_CENTER_DIAL_GROUPS, DialMessage(roomAlias, roomId, groups, callType, permissions, options, customData)) { DialCallAck(tag, it, MessageAck.DIAL_GROUPS, this, onCallCreated, onError) } else postTask(
                ChannelDisconnectedNotifier(onError)
        )
    }

    /**
     * onError is reached only when the socket is disconnected. Answer failures reported by the
     * server go to observers through DialActionAck.
     */
    fun answerCall(callId: String, roomAlias: String, options: CallOptionRequest?, onCallHost: (callHost: CallHost) -> Unit, onError: (message: String) -> Unit) {
        // Only if channel is connected dispatch the event
        if (socket.connected()) {
            sendEvent(SocketEvents.COMMUNICATION_CENTER_ANSWER_CALL, CallActionMessage(callId, roomAlias, options)) { DialActionAck(tag, it, MessageAck.ANSWER_CALL, this, onCallHost, callId) } } else
            postTask(ChannelDisconnectedNotifier(onError))
    }

    /**
     * Sends isPublic and a roomId that may be null. There is no result callback, and a
     * disconnected socket sends nothing.
     */
    fun createRoom(roomId: String?, isPublic: Boolean, userAlias: String?) {
        // Only if channel is connected dispatch the event
        if (socket.connected()) sendEvent(SocketEvents.COMMUNICATION_CENTER_ROOM_CREATE, RoomCreateMessage(roomId, isPublic)) { RoomCreateAck(tag, it, MessageAck.CREATE_ROOM) }
    }

    fun destroyRoom(roomId: String, onDestroyed: (() -> Unit)?, onError: ((message: String) -> Unit)?) {
    }

    fun getActiveCalls(authToken: String?, areas: String?, callGroups: String?, callType: String?, users: String?, callees: String?, callers: String?, role: String?, status: String?, limit: Int?, offset: Long?, onActiveCallsReceived: ((calls: List<CallResponse>?) -> Unit)?, onError: ((message: String?) -> Unit)?) {
    }
}
