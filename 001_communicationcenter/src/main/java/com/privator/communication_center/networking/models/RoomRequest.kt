package com.privator.communication_center.networking.models

/**
 * Room request
 *
 * @property roomAlias String
 * @constructor
 * @suppress
 */

internal class RoomRequest(var roomAlias: String)
