/*
 * INVITED and ANSWERED are the statuses that count as still in the call.
 */
package com.privator.communication_center.call.participant

/**
 * Status of a participant in a call
 */
enum class CallParticipantStatus {
    INVITED,
    ANSWERED,
    DECLINED,
    HUNG_UP
}
