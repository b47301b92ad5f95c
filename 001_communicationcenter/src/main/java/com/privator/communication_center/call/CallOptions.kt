package com.privator.communication_center.call

/**
 *
 * Call options
 *
 * @property record true whether the call is recorded, false otherwise
 * @property duration the duration of the call
 * @property callType the [CallType] of the call
 * @property creationDate the creation date of the call
 * @hide
 */
data class CallOptions @JvmOverloads constructor(val record: Boolean = false, val duration: Int = 0, val callType: CallType? = CallType.AUDIO_VIDEO, val creationDate: String? = null)
