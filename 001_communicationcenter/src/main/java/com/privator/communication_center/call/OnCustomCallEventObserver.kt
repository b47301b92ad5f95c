package com.privator.communication_center.call

/**
 * Observer of the custom events of a [Call]
 */
interface OnCustomCallEventObserver {

    /**
     * Names of the custom events to observe
     */
    val eventNames: List<String>

    /**
     * Called for each received custom event whose name is in [eventNames]
     */
    fun onEventReceived(event: CustomCallEvent)
}
