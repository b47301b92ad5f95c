/*
 * Forwards custom call events to every registered OnCustomCallEventObserver through notifyUI and
 * exposes the event names given at construction unchanged.
 */
package com.privator.communication_center.call

import com.privator.communication_center.threading.ObserverList

class OnCustomCallEventObservable(override val eventNames: List<String>) : OnCustomCallEventObserver, ObserverList<OnCustomCallEventObserver>() {

    override fun onEventReceived(event: CustomCallEvent) {
        observers.forEach { reference -> notifyUI { reference.get()?.onEventReceived(event) } }
    }
}
