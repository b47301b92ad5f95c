/*
 * Lists callees to dial; record defaults to false, duration to zero.
 */
package com.privator.communication_center.networking.models

import com.privator.communication_center.call.CallType

internal data class DialCallRequest(val callee: List<String>, val record: Boolean? = false, val duration:Int? = 0, val callType: CallType?)
