/*
 * Deferred task that unpacks a dial-call response into DialCallAck.onSuccess. A null response,
 * roomAlias, callHost or participants throws NullPointerException, while options may be null.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.DialCallResponse

internal class DialCallSuccessDispatcher(private val response: DialCallResponse?, private val ack: DialCallAck) : () -> Unit {

    override fun invoke() {
        ack.onSuccess(response!!.roomAlias!!, response.callHost!!, response.options, response.participants!!)
    }

}
