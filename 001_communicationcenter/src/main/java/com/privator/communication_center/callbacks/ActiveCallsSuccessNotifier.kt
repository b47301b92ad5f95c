package com.privator.communication_center.callbacks

/**
 * Passes calls, which may be null, to the ack when the posted task runs.
 */
class ActiveCallsSuccessNotifier(private val calls: List<CallResponse>?, private val ack: ActiveCallsAck) : () -> Unit {
    override fun invoke() {
        ack.onActiveCallsReceived(calls)
    }
}
