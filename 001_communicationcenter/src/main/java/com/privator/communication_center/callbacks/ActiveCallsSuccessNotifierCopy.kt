package com.privator.communication_center.callbacks

/**
 * Behaves the same as ActiveCallsSuccessNotifier: it forwards calls, which may be null, to the
 * ack.
 */
class ActiveCallsSuccessNotifierCopy(private val calls: List<CallResponse>?, private val ack: ActiveCallsAck) : () -> Unit {
    override fun invoke() {
        ack.onActiveCallsReceived(calls)
    }
}
