/*
 * The signalling socket for all of a user's calls, reconnecting without limit to the environment's
 * address. registerListeners maps each room event onto the CallHandler session. Requests go
 * through send, which wraps the body in a versioned envelope and attaches an ack with a 15-second
 * timeout. When the socket is not connected, send drops the request and, if a failure callback was
 * given, queues a disconnected error instead. Authentication runs after every completed connect or
 * reconnect.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.EnvironmentImpl
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallOptions
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.callbacks.ActiveCallsAck
import com.privator.communication_center.callbacks.ActiveCallsListener
import com.privator.communication_center.callbacks.CallUpgradeAck
import com.privator.communication_center.callbacks.ChannelDisconnectedCallback
import com.privator.communication_center.callbacks.DialCallAck
import com.privator.communication_center.callbacks.JoinRoomAck
import com.privator.communication_center.callbacks.SocketEvents
import com.privator.communication_center.callbacks.UpgradeCallListener
import com.privator.communication_center.json.JsonUtils
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.networking.models.DeclineCallRequest
import com.privator.communication_center.networking.models.DeclineCallResponse
import com.privator.communication_center.networking.models.DialActionRequest
import com.privator.communication_center.networking.models.DialActionResponse
import com.privator.communication_center.networking.models.DialCallRequest
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.JoinCallRequest
import com.privator.communication_center.networking.models.ParticipantUpdateResponse
import com.privator.communication_center.networking.models.Request
import com.privator.communication_center.networking.models.RequestHeader
import com.privator.communication_center.networking.models.ResponseError
import com.privator.communication_center.networking.models.RoomRequest
import com.privator.communication_center.networking.models.RoomResponse
import com.privator.communication_center.networking.models.StopDialRequest
import com.privator.communication_center.networking.models.StopDialResponse
import com.privator.communication_center.socket.callroom.CallEvent
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener
import io.socket.client.Ack
import org.json.JSONObject

/**
 * The call-room channel: signalling on the environment's url, path and query. Once connected it
 * authenticates the user; the active calls that follow report it connected.
 */
internal class CallRoomSocketChannel(private val environment: EnvironmentImpl, appId: String, user: CallClientUser) :
    SocketChannel<CallListener, CallHandler>(), CallRoomChannel {

    override var session: CallHandler = CallHandler()

    /**
     * The client resets it before a resume so the next connect authenticates again.
     */
    val authenticator = SocketAuthenticator(appId, user, this)

    override fun getReconnectionAttempts() = Int.MAX_VALUE

    override fun isReconnectionEnabled() = true

    override fun getPath() = environment.path

    override fun getQuery() = environment.query

    override fun getUrl() = environment.url

    override fun registerListeners() {
        // Base listeners are added first, then the room events; if there is no socket, only the
        // base ones are added.
        super.registerListeners()
        val socket = getOrCreateSocket() ?: return
        // Active calls and upgrades have their own listener classes. Every other event is parsed
        // into the named type and passed to the session.
        socket.on(SocketEvents.ROOM_ACTIVE_CALLS, ActiveCallsListener(SocketEvents.ROOM_ACTIVE_CALLS, this))
        socket.on(SocketEvents.ROOM_VIDEO_UPGRADED, UpgradeCallListener(SocketEvents.ROOM_VIDEO_UPGRADED, this))
        listen<DialCallResponse>(socket, SocketEvents.ROOM_DIAL_INCOMING) { session.onIncomingCall(it) }
        listen<RoomResponse>(socket, SocketEvents.ROOM_DIAL_ANSWERED) { session.onCallAnswered(it) }
        listen<DeclineCallResponse>(socket, SocketEvents.ROOM_DIAL_DECLINED) { session.onCallDeclined(it) }
        listen<StopDialResponse>(socket, SocketEvents.ROOM_DIAL_STOPPED) { session.onCallStopped(it) }
        listen<ParticipantUpdateResponse>(socket, SocketEvents.ROOM_PARTICIPANT_STATUS_CHANGED) { session.onParticipantStatusChanged(it) }
        listen<RoomRequest>(socket, SocketEvents.ROOM_DELETED) { session.onCallDeleted(it.roomAlias) }
        // Falls back to a default text when the message is missing.
        listen<ResponseError>(socket, SocketEvents.CLIENT_END_OF_SUPPORT) { session.onEndOfSupport(it.message ?: "End of support") }
    }

    override fun onConnected() {
        // Captured before super.onConnected, so authentication runs only for a connection that was
        // pending.
        val pending = status == ConnectionStatus.CONNECTING || status == ConnectionStatus.RECONNECTING
        super.onConnected()
        // Authentication results go to the session; on failure it gets the exception's message or
        // a default.
        if (pending) authenticator.authenticate({ session.onAuthenticated(it) }, { session.onAuthenticationFailed(it.message ?: "Authentication failed") })
    }

    /**
     * Emits [body] in a request envelope with the ack [ack] builds, or reports the channel
     * disconnected to [onDisconnected]
     */
    private fun send(event: String, body: Any, onDisconnected: ((String?) -> Unit)?, ack: (JSONObject) -> Ack) {
        val socket = getOrCreateSocket()
        // Both the channel status and the socket have to report connected.
        if (status != ConnectionStatus.CONNECTED || socket?.connected() != true) {
            // Requests with no failure callback, such as decline and stop, are dropped without a
            // word.
            onDisconnected?.let { postTask(ChannelDisconnectedCallback(it)) }
            return
        }
        // The envelope carries a header with the protocol version, and the body.
        val payload = JsonUtils.toJsonObject(CommunicationCenter.instance!!.gson, Request(RequestHeader(ProtocolConstants.PROTOCOL_VERSION), body))
        CommunicationCenter.instance!!.networkLogger?.onMessageSent("com.privator.communication_center", event)
        // The ack is built from the payload so it can log that payload when it fails.
        socket.emit(event, payload, ack(payload))
    }

    override fun fetchActiveCalls(onSuccess: (List<ActiveCall>) -> Unit, onError: (String) -> Unit) {
        // A null failure message reaches onError as an empty string.
        val onFailure: (String?) -> Unit = { onError(it.orEmpty()) }
        send(SocketEvents.ROOM_GET_ACTIVE_CALLS_LIST, emptyMap<String, Any>(), onFailure) {
            // A null call list from the ack counts as no calls.
            ActiveCallsAck(SocketEvents.ROOM_GET_ACTIVE_CALLS_LIST, it, ACK_TIMEOUT, this, { calls -> onSuccess(calls.orEmpty()) }, onFailure)
        }
    }

    override fun call(participants: List<String>, callOptions: CallOptions?, onSuccess: (String, CallHost, CallOptionResponse?, BaseCallParticipants) -> Unit, onError: (String) -> Unit) {
        // Only the option fields are sent; with no options all of them are null.
        val request = DialCallRequest(participants, callOptions?.record, callOptions?.duration, callOptions?.callType)
        dial(SocketEvents.ROOM_CREATE, request, onSuccess, onError)
    }

    /**
     * Joining reuses the dial path and ack, so a join reply must have the same shape as a create
     * reply.
     */
    override fun joinCall(callId: String, onSuccess: (String, CallHost, CallOptionResponse?, BaseCallParticipants) -> Unit, onError: (String) -> Unit) =
        dial(SocketEvents.ROOM_JOIN_URL, JoinCallRequest(callId), onSuccess, onError)

    private fun dial(event: String, body: Any, onSuccess: (String, CallHost, CallOptionResponse?, BaseCallParticipants) -> Unit, onError: (String) -> Unit) {
        val onFailure: (String?) -> Unit = { onError(it.orEmpty()) }
        send(event, body, onFailure) { DialCallAck(event, it, ACK_TIMEOUT, this, onSuccess, onFailure) }
    }

    /**
     * The result of the ack is not passed back; the call moves on locally without it.
     */
    override fun declineCall(callId: String, reason: Call.DeclineReason) =
        send(SocketEvents.ROOM_DIAL_DECLINE, DeclineCallRequest(callId, reason), null) { JoinRoomAck(SocketEvents.ROOM_DIAL_DECLINE, it, ACK_TIMEOUT) }

    /**
     * Reads the call's options from the active calls, as JSON
     */
    override fun fetchCallOptions(callId: String, onSuccess: (String) -> Unit, onError: (String) -> Unit) = fetchActiveCalls({ calls ->
        calls.firstOrNull { it.callId == callId }?.let { onSuccess(CommunicationCenter.instance!!.gson.toJson(it.callOptions)) } ?: onError("Call $callId is not active")
    }, onError)

    /**
     * Unlike send, this uses emitWithAck. Failures are reported by call id to the session's
     * onCallError, because the caller gives no error callback. Success is posted as a task and
     * expects the response to carry a callHost.
     */
    override fun fetchCallHost(callId: String, onSuccess: (CallHost) -> Unit) {
        val socket = getOrCreateSocket()
        if (status != ConnectionStatus.CONNECTED || socket?.connected() != true) return postTask(ChannelDisconnectedCallback { session.onCallError(callId, it.orEmpty()) })
        emitWithAck<DialActionResponse>(socket, ProtocolConstants.PROTOCOL_VERSION, SocketEvents.ROOM_DIAL_ANSWER, DialActionRequest(callId),
            { response -> postTask { onSuccess(response.callHost!!) } },
            { error -> session.onCallError(callId, error.message ?: error.reason ?: "Failed to answer") })
    }

    /**
     * Fire-and-forget like decline: the caller's state changes whatever the ack says.
     */
    override fun endCall(callId: String, reason: Call.EndReason) =
        send(SocketEvents.ROOM_DIAL_STOP, StopDialRequest(callId, reason), null) { JoinRoomAck(SocketEvents.ROOM_DIAL_STOP, it, ACK_TIMEOUT) }

    /**
     * Upgrade is the only event type. Its error callback gets both a disconnected socket and an
     * ack failure, and a null message becomes empty.
     */
    override fun dispatchEvent(event: CallEvent) = when (event) {
        is CallEvent.UpgradeToVideo -> send(SocketEvents.ROOM_UPGRADE_VIDEO, RoomRequest(event.callId), { event.onError(it.orEmpty()) }) {
            CallUpgradeAck(SocketEvents.ROOM_UPGRADE_VIDEO, it, ACK_TIMEOUT, this, event.onSuccess, event.onError)
        }
    }

    companion object {
        /**
         * In milliseconds: every ack on this channel times out after 15 seconds.
         */
        const val ACK_TIMEOUT = 15000L
    }
}
