package com.privator.communication_center.networking.models

import com.privator.communication_center.call.Call

/**
 * Stop dial response
 *
 * @property roomAlias String
 * @property userAlias String?
 * @property reason EndReason?
 * @constructor
 * @suppress
 */

internal class StopDialResponse(var roomAlias: String, var userAlias: String? = null, var reason: Call.EndReason?)
