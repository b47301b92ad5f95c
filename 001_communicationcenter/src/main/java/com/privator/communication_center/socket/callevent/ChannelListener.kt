package com.privator.communication_center.socket.callevent

import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.socket.ChannelObserver

/**
 * Observer of a call-event channel
 */
internal interface ChannelListener : ChannelObserver {

    /**
     * A custom event came from another participant
     */
    fun onCustomEventReceived(event: CustomCallEvent)
}
