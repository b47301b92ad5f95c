package com.privator.communication_center.socket

import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallOptions
import com.privator.communication_center.call.participant.BaseCallParticipants
import com.privator.communication_center.networking.models.ActiveCall
import com.privator.communication_center.networking.models.CallHost
import com.privator.communication_center.networking.models.CallOptionResponse
import com.privator.communication_center.socket.callroom.CallEvent
import com.privator.communication_center.socket.callroom.CallHandler
import com.privator.communication_center.socket.callroom.CallListener

/**
 * Call Room communication socket
 */
internal interface CallRoomChannel : ConnectionChannel<CallListener, CallHandler> {

    /**
     * Fetch the active calls
     * @param onSuccess Success event returns a [List] of [ActiveCall]
     * @param onError Error event returns a message describing the failure
     */
    fun fetchActiveCalls(onSuccess: ((List<ActiveCall>) -> Unit), onError: ((String) -> Unit))

    /**
     * Create a call
     * @param participants Call participants
     * @param callOptions (Optional) [CallOptions]
     * @param onSuccess Success event returns the [callId] to be joined
     * @param onError Error event returns a message describing the failure
     */
    fun call(participants: List<String>, callOptions: CallOptions? = null, onSuccess: ((String, CallHost, CallOptionResponse?, BaseCallParticipants) -> Unit), onError: (String) -> Unit)

    /**
     * Join a call
     * @param callId Call Id
     * @param onSuccess Success event returns the [callId] to be joined and [CallOptionResponse]
     * @param onError Error event returns a message describing the failure
     */
    fun joinCall(callId: String, onSuccess: ((String, CallHost, CallOptionResponse?, BaseCallParticipants) -> Unit), onError: (String) -> Unit)

    /**
     * Decline a call
     * @param callId Call Id
     * @param reason Call decline reason
     */
    fun declineCall(callId: String, reason: Call.DeclineReason)

    /**
     * Fetch call options
     * @param callId Call Id
     * @param onSuccess Success event returns the [callId] options
     * @param onError Error event returns a message describing the failure
     */
    fun fetchCallOptions(callId: String, onSuccess: ((String) -> Unit), onError: ((String) -> Unit))

    /**
     * Fetch call host
     * @param callId Call Id
     * @param onSuccess Success event returns the [callId] host
     */
    fun fetchCallHost(callId: String, onSuccess: ((CallHost) -> Unit))


    /**
     * End a call
     * @param callId Call Id
     * @param reason Reason call was ended
     */
    fun endCall(callId: String, reason: Call.EndReason)

    /**
     * Unlike the other methods, this takes no callbacks, so nothing about the outcome reaches the
     * caller.
     */
    fun dispatchEvent(event: CallEvent)
}
