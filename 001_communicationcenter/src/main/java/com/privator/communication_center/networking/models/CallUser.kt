package com.privator.communication_center.networking.models

/**
 * Model class of a call user.
 */
internal class CallUser (var userInfo: UserInfo) {
    /**
     * A data class, so two UserInfo values are equal when their alias matches.
     */
    data class UserInfo(var alias: String)
}
