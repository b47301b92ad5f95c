package com.privator.communication_center.networking.models

import com.privator.communication_center.call_client.CallClientUser
import com.google.gson.annotations.SerializedName

internal data class AuthResponse(
    var user: CallClientUser,
    @SerializedName("versioning")
    var clientSupportDetails: ClientSupportDetails
)
