package com.privator.communication_center.networking.models

import com.privator.communication_center.call.Call

/**
 * reason is optional and is null unless the caller supplies one.
 */
internal class DeclineCallRequest(var roomAlias: String, var reason: Call.DeclineReason? = null)
