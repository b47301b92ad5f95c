package com.privator.communication_center.call_client

import com.privator.communication_center.call.IncomingCall

/**
 * Interface depicting an external notification observer. Using it you can handle notifications producing an
 * [IncomingCall] in a [CallClientInstance].
 */
interface OnNotificationObserver {

    /**
     * This event is triggered when a notification is handled by the [CallClientInstance]
     *
     * @param call IncomingCall
     */
    fun onSuccess(call: IncomingCall)

    /**
     * This event is triggered when the notification is not able to produce an [IncomingCall]
     *
     * @param error String
     */
    fun onError(error: String)
}
