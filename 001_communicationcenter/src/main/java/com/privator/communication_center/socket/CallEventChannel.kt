/*
 * Declares a connection channel for call events, typed with ChannelListener and ChannelHandler,
 * that can also send custom call events and store the current user aliases.
 */
package com.privator.communication_center.socket

import com.privator.communication_center.call.CustomCallEvent
import com.privator.communication_center.socket.callevent.ChannelHandler
import com.privator.communication_center.socket.callevent.ChannelListener

internal interface CallEventChannel : ConnectionChannel<ChannelListener, ChannelHandler> {

    fun sendCustomEvent(event: CustomCallEvent)

    /**
     * Sets the current user aliases
     * @param userAliases User aliases
     */
    fun setUserAliases(userAliases: List<String>)
}
