/*
 * Process-wide registry that starts and stops pointer listening per call. Starting creates a
 * CallPointerState for the call and registers a shared call-event observer, so that the call
 * ending or failing stops listening. Stopping detaches the custom-event observer and closes that
 * call's channels.
 */
package com.privator.communication_center.live_pointer

import com.privator.communication_center.CommunicationCenter
import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CallException
import com.privator.communication_center.call.OnCallEventObserver
import com.privator.core_av.room.RoomToken
import com.google.gson.Gson

object LivePointer {

    internal val gson: Gson by lazy {
        CommunicationCenter.getInstance()!!.gson
    }

    /**
     * Keyed by call; starting again for the same call replaces its entry.
     */
    private val activeCustomEventObservers: HashMap<Call, CallPointerState> = HashMap()

    const val SAMPLING_PERIOD = 300L
    const val IDLE_TIMEOUT = 5000L

    private fun removeObservers(call: Call) {
        // Does nothing for a call that has no entry, because remove returns null.
        activeCustomEventObservers.remove(call)?.let {
            it.observer.call.removeCustomEventObserver(it.observer)
            // Failures while closing or clearing channels are swallowed, and the observer has
            // already been detached by then.
            runCatching {
                it.channels.forEach { (_, channel) -> channel.close() }
                it.channels.clear()
            }
        }
    }

    fun startListeningToPointerEvents(
        call: Call,
        pointerEventListener: PointerEventListener,
        samplingPeriod: Long? = SAMPLING_PERIOD,
        idleTimeout: Long? = IDLE_TIMEOUT
    ) {
        // Returns silently for any status outside this list, so no state is created for such
        // calls.
        if ((call.status in listOf(
                Call.Status.IDLE,
                Call.Status.DIALING,
                Call.Status.RINGING,
                Call.Status.ANSWERING,
                Call.Status.ANSWERED,
                Call.Status.CONNECTING,
                Call.Status.CONNECTED
            )).not()
        ) return

        activeCustomEventObservers[call] =
            CallPointerState(
                call,
                pointerEventListener,
                samplingPeriod = samplingPeriod,
                idleTimeout = idleTimeout
            )
        // The same callEventObserver instance is added on every start.
        call.addEventObserver(callEventObserver)
    }

    fun stopListeningToPointerEvents(call: Call) {
        removeObservers(call)
    }

    private val callEventObserver = object : OnCallEventObserver {
        override fun onCallStarted(call: Call, roomToken: RoomToken) {}
        override fun onCallEnded(call: Call, callEndReason: Call.EndReason) {
            stopListeningToPointerEvents(call)
        }

        override fun onCallError(call: Call, reason: CallException) {
            stopListeningToPointerEvents(call)
        }

        override fun onCallUpgraded() {}
        override fun onCallStatusChanged(call: Call, status: Call.Status) {}
    }
}
