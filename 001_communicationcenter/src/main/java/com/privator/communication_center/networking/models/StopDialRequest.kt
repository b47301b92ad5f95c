package com.privator.communication_center.networking.models

import com.privator.communication_center.call.Call

/**
 * Stop dial request
 *
 * @property roomAlias String
 * @property reason EndReason?
 * @constructor
 * @suppress
 */

internal class StopDialRequest(var roomAlias: String, var reason: Call.EndReason? = null)
