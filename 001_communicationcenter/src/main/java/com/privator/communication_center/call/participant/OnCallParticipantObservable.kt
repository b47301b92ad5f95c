/*
 * Relays participant status changes and call type upgrades to every registered
 * OnCallParticipantObserver, each through notifyUI. BaseCallParticipants keeps one instance,
 * created lazily, and adds or removes observers on it.
 */
package com.privator.communication_center.call.participant

import com.privator.communication_center.call.CallType
import com.privator.communication_center.threading.ObserverList

/**
 * @suppress
 */
class OnCallParticipantObservable : OnCallParticipantObserver, ObserverList<OnCallParticipantObserver>() {

    override fun onCallParticipantStatusChanged(participant: CallParticipant) {
        observers.forEach { reference -> notifyUI { reference.get()?.onCallParticipantStatusChanged(participant) } }
    }

    override fun onCallParticipantUpgradedCallType(participant: CallParticipant, callType: CallType) {
        observers.forEach { reference -> notifyUI { reference.get()?.onCallParticipantUpgradedCallType(participant, callType) } }
    }
}
