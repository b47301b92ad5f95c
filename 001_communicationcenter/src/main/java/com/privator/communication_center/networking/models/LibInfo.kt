/*
 * Names a library and its version; toString joins them as name/version.
 */
package com.privator.communication_center.networking.models

data class LibInfo(val libName: String, val libVersion: String) {
    override fun toString(): String {
        return "$libName/$libVersion"
    }
}
