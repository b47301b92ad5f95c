package com.privator.communication_center.call_client

import com.privator.communication_center.call.IncomingCall

/**
 * Interface depicting an incoming call observer. Using it you can track an [IncomingCall] received
 * by a [CallClientInstance]
 */
interface OnIncomingCallObserver {
    /**
     * This event is triggered when the [CallClientInstance] receive an [IncomingCall]
     * @param call IncomingCall
     */
    fun onIncomingCall(call: IncomingCall)
}
