/*
 * Declares one callback for each call-room event that the server can send, on top of the
 * connection callbacks inherited from ChannelObserver. CallHandler implements it to fan events
 * out. CallClientTest implements it with a dynamic proxy to record which callbacks fire, including
 * the inherited onChannelReconnecting and onChannelDisconnected.
 */
package com.privator.communication_center.socket.callroom

import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.DeclineCallResponse
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.ParticipantUpdateResponse
import com.privator.communication_center.networking.models.RoomResponse
import com.privator.communication_center.networking.models.StopDialResponse
import com.privator.communication_center.socket.ChannelObserver

/**
 * Observer of the call-room channel
 */
internal interface CallListener : ChannelObserver {

    fun onAuthenticated(user: CallClientUser)

    fun onAuthenticationFailed(message: String)

    fun onEndOfSupport(message: String)

    fun onActiveCallListReceived(calls: List<ActiveCall>)

    fun onIncomingCall(call: DialCallResponse)

    fun onCallAnswered(response: RoomResponse)

    fun onCallDeclined(response: DeclineCallResponse)

    fun onCallStopped(response: StopDialResponse)

    fun onParticipantStatusChanged(response: ParticipantUpdateResponse)

    fun onCallTypeUpgraded(roomAlias: String, userAlias: String)

    /**
     * Identifies the call by room alias; onCallError below takes a call id instead.
     */
    fun onCallDeleted(roomAlias: String)

    fun onCallError(callId: String, message: String)
}
