/*
 * Rebroadcasts one incoming call to every observer held in the inherited list, dispatching each
 * call through notifyUI.
 */
package com.privator.communication_center.call_client

import com.privator.communication_center.call.IncomingCall
import com.privator.communication_center.threading.ObserverList

/**
 * Class depicting an incoming call observable
 *
 */
class OnIncomingCallObservable : ObserverList<OnIncomingCallObserver>(), OnIncomingCallObserver {
    /**
     * An entry whose get() returns null is silently skipped.
     */
    override fun onIncomingCall(call: IncomingCall) = observers.forEach { observer -> notifyUI { observer.get()?.onIncomingCall(call) } }
}
