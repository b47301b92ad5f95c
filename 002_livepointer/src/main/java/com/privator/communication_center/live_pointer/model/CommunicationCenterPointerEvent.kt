package com.privator.communication_center.live_pointer.model

import com.google.gson.annotations.SerializedName

/** @suppress */
data class CommunicationCenterPointerEvent (
    @SerializedName("relativeX") val relativeX: Float,
    @SerializedName("relativeY") val relativeY: Float,
    @SerializedName("videoWidth") val videoWidth: Float,
    @SerializedName("videoHeight") val videoHeight: Float,
    @SerializedName("streamId") val streamId: String,
    @SerializedName("userAlias") val userAlias: String
)
