/*
 * Reports a participant's new status in a room, keyed by room and user alias.
 */
package com.privator.communication_center.networking.models

import com.privator.communication_center.call.participant.CallParticipantStatus

internal class ParticipantUpdateResponse(
    var roomAlias: String,
    var userAlias: String,
    var reason: CallParticipantStatus
)
