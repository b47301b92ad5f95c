package com.privator.communication_center.call_client

import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallOptions
import com.privator.communication_center.call.OnCallCreationObserver

/**
 * Interface depicting a Call Client Instance
 */
interface CallClientInstance {
    /**
     * Returns the status of the CallClient
     */
    val status: CallClientStatus

    /**
     * Returns the ongoing call if any
     */
    val ongoingCall: Call?

    /**
     * Returns true if the Call client is in a call, false otherwise
     */
    val busy: Boolean

    /**
     * Returns the logged user if any
     */
    val sessionUser: User?

    /**
     * This method is used to initialize the CallClient.
     *
     * @param userAlias String
     */
    fun init(userAlias: String)

    /**
     * Destroy the CallClientInstance killing the associated process that allow calls to be received in background. It must be called when the user is no longer alive in your application.
     */
    fun destroy()

    /**
     * Stops the call client stopping the associated process that allow calls to be received in background.
     */
    fun stop()

    /**
     * Resume the call client
     */
    fun resume()

    /**
     * Adds an [IncomingCall] observer
     *
     * @param observer OnIncomingCallObserver
     * @return CallClientInstance
     */
    fun addIncomingCallObserver(observer: OnIncomingCallObserver): CallClientInstance

    /**
     * Removes an [IncomingCall] observer
     *
     * @param observer OnIncomingCallObserver
     * @return CallClientInstance
     */
    fun removeIncomingCallObserver(observer: OnIncomingCallObserver): CallClientInstance


    /**
     * Adds a [CallClientInstance] status observer
     *
     * @param observer OnCallClientObserver
     * @return CallClientInstance
     */
    fun addStatusObserver(observer: OnCallClientObserver): CallClientInstance

    /**
     * Removes a [CallClientInstance] status observer
     *
     * @param observer OnCallClientObserver
     * @return CallClientInstance
     */
    fun removeStatusObserver(observer: OnCallClientObserver): CallClientInstance

    /**
     * A method to create a Call
     * @param users List<String> a list of user ids to call
     * @param callOptions CallOptions call options
     * @param onCallCreationObserver OnCallCreationObserver
     */
    fun call(users: List<String>, callOptions: CallOptions? = null, onCallCreationObserver: OnCallCreationObserver)

    /**
     * A method to join a call
     * @param url conversation url
     * @param onCallCreationObserver OnCallCreationObserver
     */
    fun join(url: String, onCallCreationObserver: OnCallCreationObserver)

    /**
     * A method handling an external(push/firebase) notification to receive an [IncomingCall]
     *
     * @param data String
     * @param onNotificationObserver OnNotificationObserver
     */
    fun handleNotification(data: String, onNotificationObserver: OnNotificationObserver)

    /**
     * A method to create a Call without call options
     * @param users List<String> a list of user ids to call
     * @param onCallCreationObserver OnCallCreationObserver
     */
    fun call(users: List<String>, onCallCreationObserver: OnCallCreationObserver) = call(users, null, onCallCreationObserver)
}
