/*
 * Reports a failed active-calls fetch to its ActiveCallsAck when run as a task, and uses a default
 * message if the error has none.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.ResponseError

internal class ActiveCallsErrorNotifier(private val error: ResponseError, private val ack: ActiveCallsAck) : () -> Unit {
    override fun invoke() {
        val message = error.message ?: "Failed to retrieve active calls"
        ack.onError(message)
    }
}
