/*
 * Captures Response<ActiveCallsListResponse> as a Gson TypeToken, so its generic argument survives
 * erasure when deserializing.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.ActiveCallsListResponse
import com.privator.communication_center.networking.models.Response
import com.google.gson.reflect.TypeToken

internal class ActiveCallsListResponseType : TypeToken<Response<ActiveCallsListResponse>>()
