/*
 * A participant whose status the call changes in place as server events arrive. Its call type is
 * set only by upgrade and never reset, and upgrade returns the same object.
 */
package com.privator.communication_center.call.participant

import com.privator.communication_center.call.CallType
import com.privator.communication_center.call_client.CallClientUser

/**
 * A participant of a call, as the server describes it: `{user, status}`
 */
class BaseCallParticipant(override val user: CallClientUser, override var status: CallParticipantStatus) : CallParticipant {

    /**
     * Null until the participant upgrades: Gson leaves it unset
     */
    var callType: CallType? = null
        private set

    /**
     * Marks the participant as upgraded to audio and video
     */
    fun upgrade(): BaseCallParticipant = apply { callType = CallType.AUDIO_VIDEO }
}
