package com.privator.communication_center.json

import com.privator.communication_center.CommunicationCenter
import com.google.gson.Gson
import org.json.JSONObject

/**
 * Json Utils useful to serialize objects to JSON
 */
object JsonUtils {

    /**
     * Serializes an object to a [JSONObject] using the gson of [CommunicationCenter]
     *
     * @param gson gson instance, not used for the serialization
     * @param value the value to map to json
     *
     * @return [JSONObject]
     */
    @JvmStatic
    fun toJsonObject(gson: Gson, value: Any): JSONObject = JSONObject(CommunicationCenter.instance!!.gson.toJson(value))
}
