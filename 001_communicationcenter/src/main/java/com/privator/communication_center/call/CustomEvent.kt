/*
 * Pairs a custom event's name with an optional payload; both stay mutable after construction.
 */
package com.privator.communication_center.call

/**
 * Model for custom event
 */
open class CustomEvent {

    var data: Any? = null

    var eventName: String = ""

    constructor(eventName: String, data: Any?) {
        this.eventName = eventName
        this.data = data
    }
}
