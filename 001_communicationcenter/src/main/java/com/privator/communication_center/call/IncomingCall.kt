package com.privator.communication_center.call

/**
 * Incoming call
 *
 */
interface IncomingCall : Call {

    /**
     * Answer the call
     */
    fun answer()

    /**
     * Decline the call
     */
    fun decline(reason: Call.DeclineReason)

}
