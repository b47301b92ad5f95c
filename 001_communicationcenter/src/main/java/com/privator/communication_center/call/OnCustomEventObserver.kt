package com.privator.communication_center.call

/**
 * Interface definition for observing custom events.
 */
interface OnCustomEventObserver {

    /**
     * Get the list of custom events that you want to observe.
     *
     * @return list of event names
     */
    fun getEventNames(): List<String>

    /**
     * This will be called every time one of the subscribed custom events is received.
     *
     * @param event the event containing the custom event name and data
     */
    fun onEventReceived(event: CustomEvent)
}
