package com.privator.communication_center.call_client

/**
 * Interface depicting a [CallClientInstance] status observer. Using it you can track events like:
 * - init
 * - stop
 * - destroy
 * - resume
 * - failed
 * - reconnecting
 */
interface OnCallClientObserver {
    /**
     * This event is triggered when the call client is initialized
     * @param sessionUser User
     */
    fun onCallClientInitialized(sessionUser: User)

    /**
     * This event is triggered when the call client is trying to reconnect to the backend
     */
    fun onCallClientReconnecting()

    /**
     * This event is triggered when the call client is failed
     * @param reason CallClientException
     */
    fun onCallClientFailed(reason: CallClientException)

    /**
     * This event is triggered when the call client is resumed
     */
    fun onCallClientResumed()

    /**
     * This event is triggered when the call client is destroyed
     */
    fun onCallClientDestroyed()

    /**
     * This event is triggered when the call client is stopped
     */
    fun onCallClientStopped()
}
