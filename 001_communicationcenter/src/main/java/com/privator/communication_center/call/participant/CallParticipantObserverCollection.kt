package com.privator.communication_center.call.participant

import com.privator.android_common.observer.ObserverCollection

/**
 * Interface of the class used to manage the call participants observers.
 */
interface CallParticipantObserverCollection : ObserverCollection<OnCallParticipantObserver>, OnCallParticipantObserver
