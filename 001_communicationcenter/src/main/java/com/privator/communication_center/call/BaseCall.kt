/*
 * Runs one call's lifecycle. Its status may change freely until it reaches ENDED or FAILED, and
 * after that every update is ignored. Each change goes first to the event observers and then to
 * the owner's onStatusChanged callback. Actions the user takes (hang up, upgrade) are sent on the
 * shared room channel. connect builds a per-call event channel, and that channel connecting is
 * what moves the call to CONNECTED. The owning client passes server news in through onAnswered,
 * the participant methods, onUpgraded, fail and end. Custom-event observers are grouped by event
 * name, and every name is listened for on the event channel, whether it was added before or after
 * connect.
 */
package com.privator.communication_center.call

import com.privator.communication_center.call.participant.BaseCallParticipant
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.call.participant.CallParticipantStatus
import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.call_client.CallUpgradeException
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.socket.CallEventSocketChannel
import com.privator.communication_center.socket.CallRoomChannel
import com.privator.communication_center.socket.ConnectionChannel
import com.privator.communication_center.socket.callevent.ChannelListener
import com.privator.communication_center.socket.callroom.CallEvent
import com.privator.core_av.room.RoomToken

/**
 * A call: answer, decline, hang up and upgrade go through the call-room channel, custom events
 * through the call's own event channel on its call host.
 *
 * @param selfAlias the alias of the signed-in user
 * @param onStatusChanged told of every status change, after the observers
 */
internal open class BaseCall(
    override val callID: String,
    override val direction: Call.Direction,
    initialStatus: Call.Status,
    override val participants: BaseCallParticipants,
    callOptions: CallOptionResponse?,
    private var callHost: CallHost?,
    protected val selfAlias: String,
    protected val roomChannel: CallRoomChannel,
    private val onStatusChanged: (BaseCall) -> Unit
) : Call {

    final override var status: Call.Status = initialStatus
        private set

    /**
     * Stays NONE unless end runs, so a call that FAILED keeps NONE as its reason.
     */
    final override var endReason: Call.EndReason = Call.EndReason.NONE
        private set

    override val options: CallOptions? = callOptions?.let { CallOptions(it.record, it.duration, it.callType, it.creationDate) }

    override val hostToken: String?
        get() = callHost?.token

    /**
     * Never cleared, so onCallUpgraded fires at most once per call.
     */
    final override var isUpgraded: Boolean = false
        private set

    val isOver: Boolean
        get() = status == Call.Status.ENDED || status == Call.Status.FAILED

    private val eventObservers = OnCallEventObservable()

    /**
     * One observable per event name. The keys are also the names the event channel listens for,
     * which lets connect replay them onto a new channel.
     */
    private val customEventObservers = HashMap<String, OnCustomCallEventObservable>()

    private var eventChannel: CallEventSocketChannel? = null

    private val eventChannelListener = object : ChannelListener {
        override fun onChannelConnected(channel: ConnectionChannel<*, *>) {
            updateStatus(Call.Status.CONNECTED)
            // The token comes from callHost, which connect stored before building this channel, so
            // it belongs to the same host.
            eventObservers.onCallStarted(this@BaseCall, RoomToken(hostToken))
        }

        // Drops and reconnects of the event channel leave the call status alone; a call ends only
        // through end or fail.
        override fun onChannelDisconnected(channel: ConnectionChannel<*, *>) {}

        override fun onChannelReconnecting(channel: ConnectionChannel<*, *>) {}

        override fun onCustomEventReceived(event: CustomCallEvent) {
            customEventObservers[event.eventName]?.onEventReceived(event)
        }
    }

    /**
     * A repeated status, or any change after ENDED or FAILED, is ignored, so observers never see a
     * duplicate or a change after the end. The owner's callback runs after the observers; the
     * client uses it to drop finished calls.
     */
    fun updateStatus(newStatus: Call.Status) {
        if (status == newStatus || isOver) return
        status = newStatus
        eventObservers.onCallStatusChanged(this, newStatus)
        onStatusChanged(this)
    }

    /**
     * Observers see three changes, for example CONNECTED → HANGING_UP → HUNG_UP → ENDED. The stop
     * request is sent without waiting for its ack, and the local state moves on whatever the
     * server answers.
     */
    override fun hangUp(reason: Call.EndReason) {
        if (isOver) return
        updateStatus(Call.Status.HANGING_UP)
        roomChannel.endCall(callID, reason)
        participants.getParticipant(selfAlias)?.status = CallParticipantStatus.HUNG_UP
        updateStatus(Call.Status.HUNG_UP)
        end(reason)
    }

    /**
     * A successful ack upgrades the signed-in user's own participant through onUpgraded, the same
     * path a remote upgrade takes. A failed ack reports a CallUpgradeException and leaves the
     * status unchanged.
     */
    override fun upgradeCallType() = roomChannel.dispatchEvent(CallEvent.UpgradeToVideo(callID,
        { onUpgraded(selfAlias) },
        { eventObservers.onCallError(this, CallUpgradeException(it)) }))

    /**
     * Connects the call's event channel on its call host; the call is CONNECTED once it is
     */
    fun connect(host: CallHost) {
        // Stored before the status change, so hostToken is already set when observers hear
        // CONNECTING.
        callHost = host
        updateStatus(Call.Status.CONNECTING)
        eventChannel = CallEventSocketChannel(host).also { channel ->
            channel.addObserver(eventChannelListener)
            channel.registerListeners()
            // Replays the names registered before the channel existed; names added later are
            // hooked by addCustomEventObserver.
            customEventObservers.keys.forEach { channel.listen(it) }
            channel.setUserAliases(otherAliases())
            channel.connect()
        }
    }

    /**
     * Another participant answered: a dialling call connects
     */
    fun onAnswered() {
        // Only a call still DIALING reacts, so a repeated answered event, or one for an incoming
        // or joined call, does nothing.
        if (status != Call.Status.DIALING) return
        updateStatus(Call.Status.ANSWERED)
        callHost?.let { connect(it) }
    }

    fun onParticipantStatusChanged(userAlias: String, participantStatus: CallParticipantStatus) {
        // An unknown alias is added as a new callee, with the callee list replaced rather than
        // changed in place, so late joiners appear among the participants.
        val participant = participants.getParticipant(userAlias)
            ?: BaseCallParticipant(CallClientUser(userAlias), participantStatus).also { participants.callees = participants.callees.orEmpty() + it }
        participant.status = participantStatus
        eventChannel?.setUserAliases(otherAliases())
        participants.observers.onCallParticipantStatusChanged(participant)
    }

    /**
     * A participant declined or hung up: the call ends with [reason] once fewer than two are left in it
     */
    fun onParticipantLeft(userAlias: String, participantStatus: CallParticipantStatus, reason: Call.EndReason) {
        participants.getParticipant(userAlias)?.status = participantStatus
        // Counts the caller and callees still INVITED or ANSWERED. Example: caller ANSWERED and
        // the only callee now DECLINED gives 1, so the call ends; with two callees and one
        // declining, 2 remain and the call goes on.
        val left = (listOf(participants.caller) + participants.callees.orEmpty())
            .count { it.status == CallParticipantStatus.INVITED || it.status == CallParticipantStatus.ANSWERED }
        if (left < 2) end(reason)
    }

    fun onUpgraded(userAlias: String) {
        val participant = participants.upgradeParticipant(userAlias) ?: return
        participants.observers.onCallParticipantUpgradedCallType(participant, CallType.AUDIO_VIDEO)
        // Every participant's upgrade is reported, but the call-level event only for the first
        // one.
        if (isUpgraded) return
        isUpgraded = true
        eventObservers.onCallUpgraded()
    }

    /**
     * Observers get the error before the status turns FAILED, and onCallEnded is not sent.
     */
    fun fail(message: String) {
        if (isOver) return
        eventObservers.onCallError(this, CallException(message))
        eventChannel?.disconnect()
        updateStatus(Call.Status.FAILED)
    }

    /**
     * endReason is set before the status change, so observers of ENDED can already read it.
     */
    fun end(reason: Call.EndReason) {
        if (isOver) return
        endReason = reason
        eventChannel?.disconnect()
        updateStatus(Call.Status.ENDED)
        eventObservers.onCallEnded(this, reason)
    }

    private fun otherAliases() = (listOf(participants.caller) + participants.callees.orEmpty())
        .mapNotNull { it.user.userAlias }.filter { it != selfAlias }

    override fun addEventObserver(observer: OnCallEventObserver): Call = apply { eventObservers.addObserver(observer) }

    override fun removeEventObserver(observer: OnCallEventObserver): Call = apply { eventObservers.removeObserver(observer) }

    override fun addCustomEventObserver(observer: OnCustomCallEventObserver): Call = apply {
        // Only a name seen for the first time starts a listen on the channel. Before connect,
        // eventChannel is null, and connect hooks the name later.
        observer.eventNames.forEach { name ->
            customEventObservers.getOrPut(name) { OnCustomCallEventObservable(listOf(name)).also { eventChannel?.listen(name) } }.addObserver(observer)
        }
    }

    override fun removeCustomEventObserver(observer: OnCustomCallEventObserver): Call = apply {
        customEventObservers.values.forEach { it.removeObserver(observer) }
    }

    override fun sendCustomEvent(customEvent: CustomCallEvent): Call = apply { eventChannel?.sendCustomEvent(customEvent) }
}
