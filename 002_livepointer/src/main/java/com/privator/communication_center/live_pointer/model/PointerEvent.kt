package com.privator.communication_center.live_pointer.model

import com.privator.communication_center.call.Call
import com.privator.communication_center.call.participant.CallParticipant

/** @suppress */
data class PointerEvent(val call: Call, val requester: CallParticipant, val streamId: String, val pointerPosition: PointerPosition)
