/*
 * Adds the ringing side of a call. It starts RINGING with no call host, and answer or decline is
 * accepted only while it still rings, so only the first of them takes effect.
 */
package com.privator.communication_center.call

import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.call.participant.CallParticipantStatus
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.socket.CallRoomChannel

/**
 * A call that rings for the signed-in user: its call host comes with the answer
 */
internal class BaseIncomingCall(
    callID: String,
    participants: BaseCallParticipants,
    callOptions: CallOptionResponse?,
    selfAlias: String,
    roomChannel: CallRoomChannel,
    onStatusChanged: (BaseCall) -> Unit
) : BaseCall(callID, Call.Direction.INCOMING, Call.Status.RINGING, participants, callOptions, null, selfAlias, roomChannel, onStatusChanged), IncomingCall {

    /**
     * ANSWERING is shown while the host is fetched. When the host arrives, the own participant is
     * marked ANSWERED, the call becomes ANSWERED, and connect takes it on to CONNECTED. A failed
     * fetch is reported through the room channel's session, not here.
     */
    override fun answer() {
        if (status != Call.Status.RINGING) return
        updateStatus(Call.Status.ANSWERING)
        roomChannel.fetchCallHost(callID) { host ->
            participants.getParticipant(selfAlias)?.status = CallParticipantStatus.ANSWERED
            updateStatus(Call.Status.ANSWERED)
            connect(host)
        }
    }

    /**
     * Mirrors hangUp with decline statuses: RINGING → DECLINING → DECLINED → ENDED with reason
     * DECLINED. The request is sent without waiting for its ack.
     */
    override fun decline(reason: Call.DeclineReason) {
        if (status != Call.Status.RINGING) return
        updateStatus(Call.Status.DECLINING)
        roomChannel.declineCall(callID, reason)
        participants.getParticipant(selfAlias)?.status = CallParticipantStatus.DECLINED
        updateStatus(Call.Status.DECLINED)
        end(Call.EndReason.DECLINED)
    }
}
