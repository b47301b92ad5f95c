/*
 * Keeps Response<RoomResponse> available as a runtime type, which JoinRoomAck uses to parse
 * join-room replies with Gson.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.RoomResponse
import com.google.gson.reflect.TypeToken

internal class RoomResponseTypeToken : TypeToken<Response<RoomResponse>>()
