/*
 * Holds Response<DialCallResponse> as a full runtime type, letting Gson deserialize a dial-call
 * reply with its type arguments.
 */
package com.privator.communication_center.callbacks

import com.privator.communication_center.networking.models.DialCallResponse
import com.privator.communication_center.networking.models.Response
import com.google.gson.reflect.TypeToken

internal class DialCallResponseTypeB : TypeToken<Response<DialCallResponse>>()
