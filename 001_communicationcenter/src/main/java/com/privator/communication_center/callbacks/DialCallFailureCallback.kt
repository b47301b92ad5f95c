/*
 * Deferred task that passes a dial-call error to DialCallAck.onFailure, using its message, else
 * its reason, else a fixed text.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.ResponseError

internal class DialCallFailureCallback(private val error: ResponseError, private val ack: DialCallAck) : () -> Unit {

    override fun invoke() {
        ack.onFailure((error.message ?: error.reason ?: "Failed to join call"))
    }

}
