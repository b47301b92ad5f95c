package com.privator.communication_center.networking.models

import com.privator.communication_center.call.participant.BaseCallParticipant
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.call.participant.CallParticipantStatus
import com.privator.communication_center.call_client.CallClientUser

internal class DialCallResponse(var roomAlias: String?, var callHost: CallHost?, var initiator:String? = null) {

    var users: List<BaseCallParticipant>? = null
    var options: CallOptionResponse? = null

    /**
     * Gives null while users or initiator is still null.
     */
    val participants get() = with(users, initiator)

    // It splits the participants into the initiator and the remote ones.
    // If the initiator is not among them, a new instance in INVITED state is built
    internal fun with(callParticipants: List<BaseCallParticipant>?, initiator: String?): BaseCallParticipants? {
        // Missing input yields null rather than an empty split.
        if (callParticipants == null || initiator == null) return null
        var local: BaseCallParticipant? = null
        val remotes = mutableListOf<BaseCallParticipant>()
        for (participant in callParticipants) {
            // every participant other than the initiator is a remote one
            if(participant.user.userAlias != initiator)
                // Remotes are new instances built from user and status.
                remotes.add(BaseCallParticipant(participant.user, participant.status))
            else local = participant
        }
        // An absent initiator still gets a local entry: users [b, c] with initiator a gives local
        // a, remotes [b, c].
        if(local == null) {
            local = BaseCallParticipant(CallClientUser(initiator), CallParticipantStatus.INVITED)
        }
        // If the initiator alias repeats, the last match is local.
        return BaseCallParticipants(local, remotes)
    }
}
