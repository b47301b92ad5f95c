package com.privator.communication_center.call

import com.privator.core_av.room.RoomToken

/**
 * Observer of the events of a [Call]
 */
interface OnCallEventObserver {

    /**
     * The call was upgraded to audio and video
     */
    fun onCallUpgraded()

    /**
     * The status of the call changed
     */
    fun onCallStatusChanged(call: Call, status: Call.Status)

    /**
     * The call is connected to its call host
     */
    fun onCallStarted(call: Call, roomToken: RoomToken)

    /**
     * The call ended with the given reason
     */
    fun onCallEnded(call: Call, callEndReason: Call.EndReason)

    /**
     * An action on the call failed
     */
    fun onCallError(call: Call, reason: CallException)
}
