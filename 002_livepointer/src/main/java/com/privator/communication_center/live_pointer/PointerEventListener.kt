/*
 * Callbacks that receive a call's pointer events, which LivePointer delivers on the main scope.
 */
package com.privator.communication_center.live_pointer

import com.privator.communication_center.call.Call
import com.privator.communication_center.live_pointer.model.PointerEvent

interface PointerEventListener {
    fun onPointerEvent(call: Call, pointerEvent: PointerEvent)
    /**
     * Receives the last event shown before the pointer went idle or switched stream.
     */
    fun onPointerIdle(call: Call, lastPointerEvent: PointerEvent)
}
