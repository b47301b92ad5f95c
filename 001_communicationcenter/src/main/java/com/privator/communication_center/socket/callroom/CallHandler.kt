/*
 * Acts as the one CallListener that the call-room channel calls, and fans each callback out to
 * every observer registered on it. Every override passes its arguments unchanged to relay. relay
 * queues one notifyUI task per observer, so observers are reached independently and in
 * registration order. The arguments are captured by the tasks as they are, not copied.
 */
package com.privator.communication_center.socket.callroom

import com.privator.communication_center.call_client.CallClientUser
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.DeclineCallResponse
import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.ParticipantUpdateResponse
import com.privator.communication_center.networking.models.RoomResponse
import com.privator.communication_center.networking.models.StopDialResponse
import com.privator.communication_center.socket.ObservableChannelBase

/**
 * Session of the call-room channel: relays its events to the observers on the main thread
 */
internal class CallHandler : ObservableChannelBase<CallListener>(), CallListener {

    /**
     * event is a lambda with a CallListener receiver, so one helper replays any callback.
     * `it.get()` runs inside the task, so an observer gone by delivery time is silently skipped
     * rather than failing.
     */
    private fun relay(event: CallListener.() -> Unit) = observers.forEach { notifyUI { it.get()?.event() } }

    /**
     * Each override below is a one-line relay; adding a callback to CallListener needs a matching
     * override here, or the class no longer compiles.
     */
    override fun onAuthenticated(user: CallClientUser) = relay { onAuthenticated(user) }

    override fun onAuthenticationFailed(message: String) = relay { onAuthenticationFailed(message) }

    override fun onEndOfSupport(message: String) = relay { onEndOfSupport(message) }

    override fun onActiveCallListReceived(calls: List<ActiveCall>) = relay { onActiveCallListReceived(calls) }

    override fun onIncomingCall(call: DialCallResponse) = relay { onIncomingCall(call) }

    override fun onCallAnswered(response: RoomResponse) = relay { onCallAnswered(response) }

    override fun onCallDeclined(response: DeclineCallResponse) = relay { onCallDeclined(response) }

    override fun onCallStopped(response: StopDialResponse) = relay { onCallStopped(response) }

    override fun onParticipantStatusChanged(response: ParticipantUpdateResponse) = relay { onParticipantStatusChanged(response) }

    override fun onCallTypeUpgraded(roomAlias: String, userAlias: String) = relay { onCallTypeUpgraded(roomAlias, userAlias) }

    override fun onCallDeleted(roomAlias: String) = relay { onCallDeleted(roomAlias) }

    override fun onCallError(callId: String, message: String) = relay { onCallError(callId, message) }
}
