/*
 * Holds a call's caller and optional callees, records which participants were upgraded and keeps a
 * lazily built observer list. The lookup overrides reuse the inherited CallParticipants logic and
 * only narrow the result to BaseCallParticipant.
 */
package com.privator.communication_center.call.participant

import com.privator.communication_center.call_client.User

data class BaseCallParticipants(override var caller: BaseCallParticipant, override var callees: List<BaseCallParticipant>? = null) : CallParticipants {

    /**
     * Declared in the body, so this list is left out of the data class's equals, hashCode,
     * toString and copy.
     */
    override val upgradedParticipants: MutableList<BaseCallParticipant> = mutableListOf()

    /**
     * Created on first access, so no observable exists until an observer is added or the property
     * is read.
     */
    val observers: OnCallParticipantObservable by lazy { OnCallParticipantObservable() }

    /**
     * Returns null and records nothing when no participant matches the alias or upgrade() yields
     * null; the list is not checked for an existing entry, so repeated upgrades can add more
     * entries.
     */
    fun upgradeParticipant(userAlias: String?): BaseCallParticipant? {
        val participant = getParticipant(userAlias)?.upgrade()
        participant?.let { upgradedParticipants.add(it) }
        return participant
    }

    override fun getParticipant(user: User): BaseCallParticipant? {
        // The safe cast turns a match that is not a BaseCallParticipant into null instead of
        // throwing.
        return super.getParticipant(user) as? BaseCallParticipant
    }

    override fun getParticipant(userAlias: String?): BaseCallParticipant? {
        return super.getParticipant(userAlias) as? BaseCallParticipant
    }

    override fun getCallee(userAlias: String?): BaseCallParticipant? {
        return super.getCallee(userAlias) as? BaseCallParticipant
    }

    override fun getCaller(userAlias: String?): BaseCallParticipant? {
        return super.getCaller(userAlias) as? BaseCallParticipant
    }

    /**
     * Returns this so that registrations can be chained.
     */
    override fun addObserver(onCallParticipantObserver: OnCallParticipantObserver): BaseCallParticipants {
        observers.addObserver(onCallParticipantObserver)
        return this
    }

    override fun removeObserver(onCallParticipantObserver: OnCallParticipantObserver): BaseCallParticipants {
        observers.removeObserver(onCallParticipantObserver)
        return this
    }
}
