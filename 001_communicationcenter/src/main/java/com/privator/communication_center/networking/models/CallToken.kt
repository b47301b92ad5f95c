package com.privator.communication_center.networking.models

/**
 * token defaults to an empty string, while roomTypeId defaults to null.
 */
class CallToken {
    var roomTypeId: String? = null
    var token = ""
    var recording = false
}
