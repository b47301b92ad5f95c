package com.privator.communication_center.networking.models

/**
 * Room response
 *
 * @property roomAlias String
 * @property userAlias String
 * @constructor
 * @suppress
 */

internal class RoomResponse(
        var roomAlias: String,
        var userAlias: String
)
