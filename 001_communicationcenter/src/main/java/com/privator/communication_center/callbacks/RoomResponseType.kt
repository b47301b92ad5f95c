package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.Response
import com.privator.communication_center.networking.models.RoomResponse
import com.google.gson.reflect.TypeToken

/** RoomResponseType - TypeToken representing the RoomResponse map */
internal class RoomResponseType : TypeToken<Response<RoomResponse>>()
