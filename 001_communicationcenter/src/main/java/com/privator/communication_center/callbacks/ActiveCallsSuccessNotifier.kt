/*
 * Wraps a received active-calls list, which may be null, as a no-argument task that passes the
 * list to ActiveCallsAck.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.ActiveCall

internal class ActiveCallsSuccessNotifier(private val calls: List<ActiveCall>?, private val ack: ActiveCallsAck) : () -> Unit {
    override fun invoke() {
        ack.onActiveCallsReceived(calls)
    }
}
