package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.Response
import com.google.gson.reflect.TypeToken

/** ActiveCallsResponseType - TypeToken representing the active calls response */
internal class ActiveCallsResponseType : TypeToken<Response<List<DialCallResponse>>>()
