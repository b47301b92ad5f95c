/*
 * The two media types a call or a participant can have.
 */
package com.privator.communication_center.call

/**
 * Type of a call: it starts as audio and can be upgraded to audio and video
 */
enum class CallType {
    AUDIO,
    AUDIO_VIDEO
}
