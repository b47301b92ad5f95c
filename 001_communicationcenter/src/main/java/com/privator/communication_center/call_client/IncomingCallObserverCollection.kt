package com.privator.communication_center.call_client

import com.privator.android_common.observer.ObserverCollection

/**
 * Interface of the class used to manage the incoming call observers.
 */
interface IncomingCallObserverCollection : ObserverCollection<OnIncomingCallObserver>, OnIncomingCallObserver
