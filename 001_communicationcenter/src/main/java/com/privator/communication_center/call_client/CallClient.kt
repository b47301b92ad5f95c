/*
 * Keeps one user's connection to the call-room channel and the calls that connection knows, keyed
 * by room alias, which is also each call's callID. init builds the channel and connects it. From
 * then on the channel listener drives the client status and passes every room event to the call
 * with that alias; aliases it does not know are ignored. Outgoing and joined calls are built from
 * a dial's success. Incoming ones are built by ringing, from live events, the active-call list or
 * a push notification. Every call reports its status changes back through onCallStatusChanged,
 * which drops finished calls and tracks the ongoing one.
 */
package com.privator.communication_center.call_client

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.call.BaseCall
import com.privator.communication_center.call.BaseIncomingCall
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallCreationException
import com.privator.communication_center.call.CallOptions
import com.privator.communication_center.call.OnCallCreationObserver
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.call.participant.CallParticipantStatus
import com.privator.communication_center.callbacks.DialCallResponseType
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.networking.models.DeclineCallResponse
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.ParticipantUpdateResponse
import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.RoomResponse
import com.privator.communication_center.networking.models.StopDialResponse
import com.privator.communication_center.socket.CallRoomSocketChannel
import com.privator.communication_center.socket.ConnectionChannel
import com.privator.communication_center.socket.callroom.CallListener

/**
 * The call client of one signed-in user: create it once [CommunicationCenter] is initialised, then
 * [init] it with the user's alias. Its calls are kept by room alias.
 */
class CallClient : CallClientInstance {

    /**
     * init and resume set INITIALIZING; the channel listener moves it on from there, but never out
     * of DESTROYED or STOPPED.
     */
    override var status: CallClientStatus = CallClientStatus.STOPPED
        private set

    /**
     * Set when a call is created or reaches ANSWERED, and cleared only when that same call is
     * over.
     */
    override var ongoingCall: Call? = null
        private set

    override val busy: Boolean
        get() = ongoingCall != null

    override var sessionUser: User? = null
        private set

    private val statusObservers = OnCallClientObservable()

    private val incomingCallObservers = OnIncomingCallObservable()

    private var channel: CallRoomSocketChannel? = null

    /**
     * Tells the first RUNNING apart from later ones: the first reports onCallClientInitialized,
     * each later one onCallClientResumed.
     */
    private var initialized = false

    /**
     * Holds calls that are not over; onCallStatusChanged removes them once they end or fail.
     */
    private val calls = HashMap<String, BaseCall>()

    private val roomListener = object : CallListener {

        override fun onAuthenticated(user: CallClientUser) {
            // A late authentication that arrives after destroy is ignored.
            if (status != CallClientStatus.DESTROYED) sessionUser = user
        }

        override fun onAuthenticationFailed(message: String) = fail(CallClientException(message))

        override fun onEndOfSupport(message: String) = fail(CallClientEndOfSupportException(message))

        override fun onChannelConnected(channel: ConnectionChannel<*, *>) {
            // A connect after stop is ignored unless resume has first moved the status to
            // INITIALIZING.
            if (status == CallClientStatus.DESTROYED || status == CallClientStatus.STOPPED) return
            status = CallClientStatus.RUNNING
            if (initialized) return statusObservers.onCallClientResumed()
            initialized = true
            // Needs authentication to have set sessionUser before the channel reports connected.
            statusObservers.onCallClientInitialized(sessionUser!!)
        }

        override fun onChannelDisconnected(channel: ConnectionChannel<*, *>) {
            if (status == CallClientStatus.DESTROYED || status == CallClientStatus.STOPPED) return
            // Reached on any drop while running. An explicit stop also lands here, and this is
            // where it turns into STOPPED.
            status = CallClientStatus.STOPPED
            statusObservers.onCallClientStopped()
        }

        override fun onChannelReconnecting(channel: ConnectionChannel<*, *>) {
            if (status == CallClientStatus.DESTROYED || status == CallClientStatus.STOPPED) return
            status = CallClientStatus.RECONNECTING
            statusObservers.onCallClientReconnecting()
        }

        // Each active call is offered to ringing, which skips calls already known and those where
        // the user is not an invited callee.
        override fun onActiveCallListReceived(calls: List<ActiveCall>) = calls.forEach { ringing(it.callId, it.participants, it.callOptions) }

        override fun onIncomingCall(call: DialCallResponse) {
            // An event missing its room alias or its participants is dropped.
            ringing(call.roomAlias ?: return, call.participants ?: return, call.options)
        }

        override fun onCallAnswered(response: RoomResponse) {
            calls[response.roomAlias]?.onAnswered()
        }

        override fun onCallDeclined(response: DeclineCallResponse) {
            calls[response.roomAlias]?.onParticipantLeft(response.userAlias, CallParticipantStatus.DECLINED, Call.EndReason.DECLINED)
        }

        override fun onCallStopped(response: StopDialResponse) {
            // A stop without a user alias is dropped; a missing reason defaults to HANGUP.
            calls[response.roomAlias]?.onParticipantLeft(response.userAlias ?: return, CallParticipantStatus.HUNG_UP, response.reason ?: Call.EndReason.HANGUP)
        }

        override fun onParticipantStatusChanged(response: ParticipantUpdateResponse) {
            calls[response.roomAlias]?.onParticipantStatusChanged(response.userAlias, response.reason)
        }

        override fun onCallTypeUpgraded(roomAlias: String, userAlias: String) {
            calls[roomAlias]?.onUpgraded(userAlias)
        }

        override fun onCallDeleted(roomAlias: String) {
            // A deleted room ends its call as a hang-up, whatever state the call is in.
            calls[roomAlias]?.end(Call.EndReason.HANGUP)
        }

        override fun onCallError(callId: String, message: String) {
            // Lookup by callId works because every call's callID is its room alias.
            calls[callId]?.fail(message)
        }
    }

    /**
     * A second init is ignored while a channel exists, even with another alias. It needs
     * CommunicationCenter set up with an environment.
     */
    override fun init(userAlias: String) {
        if (channel != null) return
        val communicationCenter = CommunicationCenter.getInstance()!!
        status = CallClientStatus.INITIALIZING
        channel = CallRoomSocketChannel(communicationCenter.environment!!, communicationCenter.app_id, CallClientUser(userAlias)).apply {
            addObserver(roomListener)
            registerListeners()
            connect()
        }
    }

    /**
     * The listener is removed before the disconnect, so the disconnect does not also report
     * STOPPED. Observers hear onCallClientDestroyed and are then all dropped. The calls map and
     * ongoingCall are not touched.
     */
    override fun destroy() {
        if (status == CallClientStatus.DESTROYED) return
        status = CallClientStatus.DESTROYED
        channel?.removeObserver(roomListener)
        channel?.disconnect()
        statusObservers.onCallClientDestroyed()
        statusObservers.removeAllObservers()
        incomingCallObservers.removeAllObservers()
    }

    /**
     * Only disconnects; STOPPED is set when the channel reports the disconnect.
     */
    override fun stop() {
        if (status == CallClientStatus.DESTROYED) return
        channel?.disconnect()
    }

    /**
     * Works only from STOPPED and only after init. The authenticator is reset before connecting so
     * the next connect authenticates again.
     */
    override fun resume() {
        if (status != CallClientStatus.STOPPED) return
        val channel = channel ?: return
        status = CallClientStatus.INITIALIZING
        channel.authenticator.reset()
        channel.connect()
    }

    override fun addIncomingCallObserver(observer: OnIncomingCallObserver): CallClientInstance = apply { incomingCallObservers.addObserver(observer) }

    override fun removeIncomingCallObserver(observer: OnIncomingCallObserver): CallClientInstance = apply { incomingCallObservers.removeObserver(observer) }

    override fun addStatusObserver(observer: OnCallClientObserver): CallClientInstance = apply { statusObservers.addObserver(observer) }

    override fun removeStatusObserver(observer: OnCallClientObserver): CallClientInstance = apply { statusObservers.removeObserver(observer) }

    /**
     * Without a channel the observer gets an error at once. Otherwise the call exists only after
     * the server acks the dial, and it starts DIALING.
     */
    override fun call(users: List<String>, callOptions: CallOptions?, onCallCreationObserver: OnCallCreationObserver) {
        val channel = channel ?: return onCallCreationObserver.onCallCreationError(CallCreationException("Call client is not initialised"))
        channel.call(users, callOptions, created(Call.Status.DIALING, onCallCreationObserver)) { onCallCreationObserver.onCallCreationError(CallCreationException(it)) }
    }

    /**
     * A joined call starts ANSWERED and connects as soon as it is built.
     */
    override fun join(url: String, onCallCreationObserver: OnCallCreationObserver) {
        val channel = channel ?: return onCallCreationObserver.onCallCreationError(CallCreationException("Call client is not initialised"))
        channel.joinCall(url, created(Call.Status.ANSWERED, onCallCreationObserver)) { onCallCreationObserver.onCallCreationError(CallCreationException(it)) }
    }

    /**
     * Builds the ringing call from a push payload without telling the incoming-call observers,
     * because this observer receives it directly. A parse failure, a server error object or a
     * missing field becomes onError with the exception's message. Any null from ringing gets the
     * same not-initialised message.
     */
    override fun handleNotification(data: String, onNotificationObserver: OnNotificationObserver) {
        val call = try {
            val response = CommunicationCenter.getInstance()!!.gson.fromJson<Response<DialCallResponse>>(data, DialCallResponseType().type)
            response.error?.let { throw it }
            val dial = response.data!!
            ringing(dial.roomAlias!!, dial.participants!!, dial.options, notify = false)
        } catch (e: Throwable) {
            return onNotificationObserver.onError(e.message ?: "Notification could not be read")
        }
        call?.let { onNotificationObserver.onSuccess(it) } ?: onNotificationObserver.onError("Call client is not initialised")
    }

    /**
     * Builds the outgoing or joined call of a dial's answer; a joined call connects at once
     */
    private fun created(initialStatus: Call.Status, observer: OnCallCreationObserver) = { roomAlias: String, callHost: CallHost, options: CallOptionResponse?, participants: BaseCallParticipants ->
        val call = BaseCall(roomAlias, Call.Direction.OUTGOING, initialStatus, participants, options, callHost, selfAlias(), channel!!, ::onCallStatusChanged)
        calls[roomAlias] = call
        ongoingCall = call
        observer.onCallCreationSuccess(call)
        if (initialStatus == Call.Status.ANSWERED) call.connect(callHost)
    }

    /**
     * The incoming call of a room that rings for the user, kept by its alias; a new one reaches the
     * incoming call observers when [notify] is set
     */
    private fun ringing(roomAlias: String, participants: BaseCallParticipants, options: CallOptionResponse?, notify: Boolean = true): BaseIncomingCall? {
        (calls[roomAlias] as? BaseIncomingCall)?.let { return it }
        // Without a channel no call can be built.
        val channel = channel ?: return null
        val self = selfAlias()
        // Only a callee still INVITED gets a ringing call; the caller, or a callee who has
        // answered or declined, does not. A room alias already held by an outgoing call also
        // returns null.
        if (participants.getCallee(self)?.status != CallParticipantStatus.INVITED || calls.containsKey(roomAlias)) return null
        val call = BaseIncomingCall(roomAlias, participants, options, self, channel, ::onCallStatusChanged)
        calls[roomAlias] = call
        // The call is stored before observers are told, so a room event arriving during their
        // callback finds it.
        if (notify) incomingCallObservers.onIncomingCall(call)
        return call
    }

    private fun selfAlias() = sessionUser?.userAlias ?: ""

    /**
     * Runs after every status change. A finished call leaves the map and, if it was the ongoing
     * one, frees the client. Any call reaching ANSWERED becomes the ongoing one, which covers
     * incoming calls once answered.
     */
    private fun onCallStatusChanged(call: BaseCall) {
        if (call.isOver) {
            calls.remove(call.callID)
            if (ongoingCall === call) ongoingCall = null
        } else if (call.status == Call.Status.ANSWERED) {
            ongoingCall = call
        }
    }

    private fun fail(reason: CallClientException) {
        // Authentication and end-of-support failures are only reported; the client status stays as
        // it is.
        if (status != CallClientStatus.DESTROYED) statusObservers.onCallClientFailed(reason)
    }
}
