package com.privator.communication_center.networking.models

import com.privator.communication_center.call.CallType

/**
 * Unset fields keep these defaults: duration 0, record false and null dates or types.
 */
class CallOptionResponse {
    var duration = 0
    var record = false
    var creationDate: String? = null
    var callType: CallType? = null
}
