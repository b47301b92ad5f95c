package com.privator.communication_center.call

import com.privator.android_common.observer.ObserverCollection

/**
 * Interface of the class used to manage the call events observers.
 */
interface CallEventsObserverCollection : ObserverCollection<OnCallEventObserver>, OnCallEventObserver
