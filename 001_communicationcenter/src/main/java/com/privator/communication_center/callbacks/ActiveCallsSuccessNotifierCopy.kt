/*
 * Behaves exactly like ActiveCallsSuccessNotifier: when run, it hands the stored calls list, which
 * may be null, to the ack.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.ActiveCall

internal class ActiveCallsSuccessNotifierCopy(private val calls: List<ActiveCall>?, private val ack: ActiveCallsAck) : () -> Unit {
    override fun invoke() {
        ack.onActiveCallsReceived(calls)
    }
}
