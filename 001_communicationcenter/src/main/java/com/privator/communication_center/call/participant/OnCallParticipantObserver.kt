package com.privator.communication_center.call.participant

import com.privator.communication_center.call.CallType

/**
 * OnCallParticipant observer observes particular participant
 */
interface OnCallParticipantObserver {
    /**
     * Occurs when a participant status has changed
     */
    fun onCallParticipantStatusChanged(participant: CallParticipant)

    /**
     * Occurs when a participant has upgraded the call type
     */
    fun onCallParticipantUpgradedCallType(participant: CallParticipant, callType: CallType)
}
