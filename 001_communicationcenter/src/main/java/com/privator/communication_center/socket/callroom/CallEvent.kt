package com.privator.communication_center.socket.callroom

/**
 * An event that a call dispatches through the call-room channel
 */
internal sealed class CallEvent(val callId: String) {

    /**
     * Upgrade the call to audio and video; onSuccess gets the room alias
     */
    class UpgradeToVideo(callId: String, val onSuccess: (String) -> Unit, val onError: (String) -> Unit) : CallEvent(callId)
}
