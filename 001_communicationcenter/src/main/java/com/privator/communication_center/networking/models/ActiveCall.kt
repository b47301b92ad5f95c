package com.privator.communication_center.networking.models

import com.privator.communication_center.call.participant.BaseCallParticipants

/**
 * callOptions is nullable, while callId and participants are declared non-null.
 */
internal data class ActiveCall(
    val callId: String,
    val callOptions: CallOptionResponse?,
    val participants: BaseCallParticipants
)
