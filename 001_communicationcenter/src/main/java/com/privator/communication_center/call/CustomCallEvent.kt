package com.privator.communication_center.call

/**
 * Custom call event
 *
 * @property eventName Name of the event to send user-defined
 * @property data Data of the event to send user-defined
 */
open class CustomCallEvent(eventName: String, data: Any?) : CustomEvent(eventName, data)
