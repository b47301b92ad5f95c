/*
 * Wraps an error callback as a no-argument function that reports a fixed disconnection message.
 */
package com.privator.communication_center.callbacks

internal class ChannelDisconnectedCallback(private val callback: (String?) -> Unit) : () -> Unit {

    override fun invoke() {
        callback("Channel is disconnected")
    }

}
