/*
 * Base for live pointer listeners: on construction it subscribes to its call's custom events,
 * converts each one to a pointer event and passes it to the subclass.
 */
package com.privator.communication_center.live_pointer.utils

import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.call.OnCustomCallEventObserver
import com.privator.communication_center.live_pointer.model.PointerEvent
import com.privator.communication_center.live_pointer.model.toPointerEvent

/**
 * Registers itself on [call] for the live pointer event and hands each event of a participant on
 * as a [PointerEvent]
 */
abstract class CustomEventObserver(val call: Call) : OnCustomCallEventObserver {

    override val eventNames: List<String> = listOf(EVENT_NAME)

    init {
        call.addCustomEventObserver(this)
    }

    override fun onEventReceived(event: CustomCallEvent) {
        // A null from toPointerEvent, as for a sender not in the call in the tests, is dropped
        // without notice.
        event.toPointerEvent(call)?.let { onPointerEvent(it) }
    }

    abstract fun onPointerEvent(event: PointerEvent)

    companion object {
        const val EVENT_NAME = "live_pointer"
    }
}
