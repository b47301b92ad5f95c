/*
 * Deferred task that unpacks a dial-call response into DialCallAck.onSuccess. Invoking it throws
 * NullPointerException unless response, roomAlias, callHost and participants are non-null, while
 * options may be null.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.DialCallResponse

internal class DialCallSuccessNotifier(private val response: DialCallResponse?, private val ack: DialCallAck) : () -> Unit {

    override fun invoke() {
        ack.onSuccess(response!!.roomAlias!!, response.callHost!!, response.options, response.participants!!)
    }

}
