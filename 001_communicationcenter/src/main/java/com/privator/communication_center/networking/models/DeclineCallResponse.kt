package com.privator.communication_center.networking.models

import com.privator.communication_center.call.Call

/**
 * reason may be null. Both aliases are declared non-null.
 */
internal class DeclineCallResponse(
    var roomAlias: String,
    var userAlias: String,
    var reason: Call.DeclineReason?
)
