/*
 * Turns a call custom event into a pointer position, given as percentages of the video frame and
 * bound to the sending participant and stream. The helpers below sample a flow or channel, calling
 * onSample for each sampled value, then debounce it for onDebounced, and suspend until the source
 * ends.
 */
package com.privator.communication_center.live_pointer.model

import com.privator.communication_center.call.Call
import com.privator.communication_center.call.CustomEvent
import com.privator.communication_center.call.participant.CallParticipant
import com.privator.communication_center.live_pointer.LivePointer
import com.privator.communication_center.live_pointer.utils.FunctionFlowCollector
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.sample

/** @suppress */
data class PointerEvent(val call: Call, val requester: CallParticipant, val streamId: String, val pointerPosition: PointerPosition)

/** @suppress */
fun CustomEvent.toPointerEvent(call: Call): PointerEvent? {
    /**
     * The event data must be an array whose first element's text is the JSON payload; any other
     * shape throws rather than returning null.
     */
    @Suppress("UNCHECKED_CAST")
    val data = LivePointer.gson.fromJson((this.data as Array<Any>)[0].toString(), CommunicationCenterPointerEvent::class.java)

    /**
     * Pixel offsets become percentages: relativeX 320 on a 640-wide video gives 50.
     */
    val percentX = ((data.relativeX * 100f) / data.videoWidth)
    val percentY = ((data.relativeY * 100f) / data.videoHeight)

    /**
     * Points outside the frame are clamped, so 700 of 640 becomes 100.
     */
    val coercedPercentX = percentX.coerceIn(0f, 100f)
    val coercedPercentY = percentY.coerceIn(0f, 100f)

    // An event from a user who is not a participant of the call is ignored.
    val requester = call.participants.getParticipant(data.userAlias) ?: return null

    return PointerEvent(
        call = call,
        requester = requester,
        streamId = data.streamId,
        pointerPosition = PointerPosition(horizontalPercent = coercedPercentX, verticalPercent = coercedPercentY)
    )
}

@FlowPreview
suspend fun <T> collectDebounced(
    source: Flow<T>,
    onSample: (T) -> Unit,
    onDebounced: (T) -> Unit,
    forcedSampleMilliSeconds: Long?,
    forcedDebouncedMilliSeconds: Long?
) {
    val flow = flow {
        // A null or non-positive period falls back to 1 ms, and only the latest value in each
        // period reaches onSample.
        source.sample(forcedSampleMilliSeconds?.takeIf { it > 0 } ?: 1L).collect {
            onSample.invoke(it)
            emit(it)
        }
    }
    // Each sampled value restarts the timer, so onDebounced only gets the last value before a
    // quiet period.
    flow.debounce(forcedDebouncedMilliSeconds?.takeIf { it > 0 } ?: 1L).collect(
        FunctionFlowCollector(onDebounced)
    )
}

@OptIn(FlowPreview::class)
suspend fun <T> collectChannelDebounced(
    channel: Channel<T>,
    onSample: (T) -> Unit,
    onDebounced: (T) -> Unit,
    forcedSampleMilliSeconds: Long?,
    forcedDebouncedMilliSeconds: Long?
) = collectDebounced(channel.receiveAsFlow(), onSample, onDebounced, forcedSampleMilliSeconds, forcedDebouncedMilliSeconds)
