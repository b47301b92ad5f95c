/*
 * Keeps the pointer state of one call. An observer on the call's custom events routes each pointer
 * event into an unbounded channel keyed by the sender's user alias. The first event from an alias
 * creates its channel and starts a collector coroutine on the IO scope, and the collector hands
 * sampled and idle events to the listener on the main scope.
 */
package com.privator.communication_center.live_pointer

import com.privator.communication_center.call.Call
import com.privator.communication_center.live_pointer.model.PointerEvent
import com.privator.communication_center.live_pointer.model.collectChannelDebounced
import com.privator.communication_center.live_pointer.utils.CustomEventObserver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

/**
 * samplingPeriod and idleTimeout are read only when a channel's collector starts, so changing them
 * later affects only aliases seen afterwards.
 */
class CallPointerState(
    val call: Call,
    val listener: PointerEventListener,
    var samplingPeriod: Long?,
    var idleTimeout: Long?
) {

    private val uiScope = MainScope()
    private val ioScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Holds one channel per sender alias; LivePointer closes and clears the channels when
     * listening stops.
     */
    val channels = HashMap<String, Channel<PointerEvent>>()

    val observer = object : CustomEventObserver(call) {
        override fun onPointerEvent(event: PointerEvent) {

            val key = event.requester.user.userAlias
            // The `!!` throws if the alias is null; reusing an existing channel keeps one
            // collector per alias.
            channels[key!!] = channels[key] ?: Channel<PointerEvent>(Channel.UNLIMITED).also { channel ->
                ioScope.launch {
                    // Holds the event last passed to the listener for this alias and is touched
                    // only inside uiScope launches.
                    var lastEvent: PointerEvent? = null
                    collectChannelDebounced(channel,
                        onSample = { pointerEvent ->
                            uiScope.launch {
                                lastEvent.let {
                                    // A switch of stream ends the previous pointer: after an event
                                    // on stream A, an event on stream B first reports idle for A's
                                    // last event.
                                    if (it != null && it.streamId != pointerEvent.streamId) listener.onPointerIdle(call, it)
                                }
                                lastEvent = pointerEvent
                                listener.onPointerEvent(call, pointerEvent)
                            }
                        },
                        onDebounced = {
                            uiScope.launch {
                                // Reports idle only if this is still the event last shown; if a
                                // newer event replaced it, nothing is reported.
                                if (lastEvent == it)
                                    listener.onPointerIdle(call, it)
                            }
                        },
                        forcedSampleMilliSeconds = samplingPeriod,
                        forcedDebouncedMilliSeconds = idleTimeout
                    )
                }
            }

            // Read here, on the thread that delivers the events, and offered without failing: a
            // channel that stopping the listening cleared or closed meanwhile drops the event.
            val channel = channels[key]
            ioScope.launch {
                channel?.trySend(event)
            }

        }
    }
}
