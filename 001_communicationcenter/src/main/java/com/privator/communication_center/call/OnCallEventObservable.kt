/*
 * Fans out call lifecycle events to registered OnCallEventObserver instances. Because the class is
 * itself an OnCallEventObserver, one instance can be handed to whatever reports call events. Each
 * callback is then forwarded to every stored observer through notifyUI.
 */
package com.privator.communication_center.call

import com.privator.communication_center.threading.ObserverList
import com.privator.core_av.room.RoomToken

class OnCallEventObservable : OnCallEventObserver, ObserverList<OnCallEventObserver>() {
    override fun onCallUpgraded() {
        // Each observer is held through a reference, and an entry whose get() yields null is
        // skipped; every handler below follows the same pattern.
        observers.forEach { reference -> notifyUI { reference.get()?.onCallUpgraded() } }
    }

    override fun onCallStatusChanged(call: Call, status: Call.Status) {
        observers.forEach { reference -> notifyUI { reference.get()?.onCallStatusChanged(call, status) } }
    }

    override fun onCallStarted(call: Call, roomToken: RoomToken) {
        observers.forEach { reference -> notifyUI { reference.get()?.onCallStarted(call, roomToken) } }
    }

    override fun onCallEnded(call: Call, callEndReason: Call.EndReason) {
        observers.forEach { reference -> notifyUI { reference.get()?.onCallEnded(call, callEndReason) } }
    }

    override fun onCallError(call: Call, reason: CallException) {
        observers.forEach { reference -> notifyUI { reference.get()?.onCallError(call, reason) } }
    }
}
