/*
 * Alias lookups that try the caller before the callees.
 */
package com.privator.communication_center.call.participant

import com.privator.communication_center.call_client.User

/**
 * The participants of a call: the caller and the callees
 */
interface CallParticipants {

    val caller: CallParticipant

    val callees: List<CallParticipant>?

    val upgradedParticipants: List<CallParticipant>

    fun getParticipant(user: User): CallParticipant? = getParticipant(user.userAlias)

    /**
     * When an alias matches both, the caller is returned. A null alias matches only a participant
     * whose alias is also null.
     */
    fun getParticipant(userAlias: String?): CallParticipant? = getCaller(userAlias) ?: getCallee(userAlias)

    /**
     * Null when there are no callees or none matches; otherwise the first match.
     */
    fun getCallee(userAlias: String?): CallParticipant? = callees?.firstOrNull { it.user.userAlias == userAlias }

    fun getCaller(userAlias: String?): CallParticipant? = caller.takeIf { it.user.userAlias == userAlias }

    fun addObserver(onCallParticipantObserver: OnCallParticipantObserver): CallParticipants

    fun removeObserver(onCallParticipantObserver: OnCallParticipantObserver): CallParticipants
}
