package com.privator.communication_center.networking.models

import android.os.Build

/**
 * Basic informations about current device
 *
 * @property platformOS String that indicates the current running operating system
 * @property sdkVersion String that indicates the current used sdk version
 * @property deviceName String that indicates the current manufacturer device name
 * @property deviceModel String that indicates the current device model name
 * @constructor
 *
 */

data class UserAgent(
        val platformOS: String,
        val sdkVersion: String,
        val deviceName: String,
        val deviceModel: String) {
    /**
     * The text has the form "android/<platformOS> (<deviceName>;<deviceModel>) <build
     * fingerprint>", taking the fingerprint from the running device rather than from any property.
     */
    override fun toString(): String {
        return "android/$platformOS ($deviceName;$deviceModel) ${Build.FINGERPRINT}"
    }
}
