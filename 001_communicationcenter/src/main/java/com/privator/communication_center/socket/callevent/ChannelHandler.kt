/*
 * Is at once the channel's single listener and an observable, so one callback from the channel
 * fans out to every registered observer.
 */
package com.privator.communication_center.socket.callevent

import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.socket.ObservableChannelBase

/**
 * Session of a call-event channel: relays its events to the observers on the main thread
 */
internal class ChannelHandler : ObservableChannelBase<ChannelListener>(), ChannelListener {

    override fun onCustomEventReceived(event: CustomCallEvent) {
        // Each observer gets its own notifyUI task; an observer whose reference gives null at
        // delivery time is skipped.
        observers.forEach { notifyUI { it.get()?.onCustomEventReceived(event) } }
    }
}
