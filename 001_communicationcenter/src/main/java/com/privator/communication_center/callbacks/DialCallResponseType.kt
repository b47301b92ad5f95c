/*
 * Keeps the generic type Response<DialCallResponse> available at runtime, so Gson can parse a
 * dial-call reply.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.Response
import com.google.gson.reflect.TypeToken

internal class DialCallResponseType : TypeToken<Response<DialCallResponse>>()
