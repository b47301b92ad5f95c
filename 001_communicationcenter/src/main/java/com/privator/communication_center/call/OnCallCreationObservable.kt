package com.privator.communication_center.call

import com.privator.communication_center.threading.ObserverList

/**
 * On call creation observable
 * Allows to observe the [Call] creation phase associated to [OnCallCreationObserver]
 *
 */
open class OnCallCreationObservable : ObserverList<OnCallCreationObserver>(), OnCallCreationObserver {

    override fun onCallCreationSuccess(call: Call) {
        // Each observer gets its own UI post; one already collected is skipped silently when the
        // post runs.
        for (it in observers)
            notifyUI { it.get()?.onCallCreationSuccess(call) }
    }

    override fun onCallCreationError(reason: CallCreationException) {
        for (it in observers)
            notifyUI { it.get()?.onCallCreationError(reason) }
    }
}
