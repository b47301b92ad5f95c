package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.ResponseError

internal class DialCallFailureCallback(private val error: ResponseError, private val outerClass: DialCallAck) : () -> Unit {

    override fun invoke() {
        // Uses message first, then reason, then the fixed fallback text.
        outerClass.onFailure((error.message ?: error.reason ?: "Failed to join call"))
    }

}
