package com.privator.communication_center.networking.models

import com.google.gson.annotations.SerializedName

class CallHost {
    /**
     * Read from the JSON key "jwt". Unlike the other fields, it stays null when absent.
     */
    @SerializedName("jwt") var token: String? = null
    var url = ""
    var query = ""
    var path = ""
}
