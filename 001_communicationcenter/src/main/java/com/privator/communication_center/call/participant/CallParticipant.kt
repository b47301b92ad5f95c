/*
 * The read-only view of a participant: the user and their status.
 */
package com.privator.communication_center.call.participant

import com.privator.communication_center.call_client.User

/**
 * A participant of a call
 */
interface CallParticipant {
    val user: User
    val status: CallParticipantStatus
}
