package com.privator.communication_center.call_client

import com.privator.communication_center.call.UserStatus

/**
 * Class depicting a call client [User]
 *
 * @property userAlias String
 * @property companyId String?
 * @property role String?
 * @property email String?
 * @property firstName String?
 * @property lastName String?
 * @property image String?
 * @property status UserStatus
 * @constructor
 */
data class CallClientUser(override val userAlias: String) : User {
    var companyId: String? = null
    var role: String? = null
    override var email: String? = null
    override var firstName: String? = null
    override var lastName: String? = null
    override var image: String? = null
    override var status: UserStatus = UserStatus.UNKNOWN
    override val canVideo: Boolean = true

    override fun toString(): String {
        return "User(userAlias='$userAlias', companyId=$companyId, role=$role, email=$email, firstName=$firstName, lastName=$lastName, image=$image, status=$status, canVideo=$canVideo)"
    }

    /**
     * The hash uses only userAlias, matching equals, so changing the mutable profile fields never
     * moves a user within a hash set or map.
     */
    override fun hashCode(): Int = userAlias.hashCode()

    /**
     * Two users with the same userAlias are equal even when their profile fields or status differ.
     */
    override fun equals(other: Any?): Boolean {
        if (this !== other) {
            if (other !is CallClientUser) return false
            if (userAlias != other.userAlias) return false
        }
        return true
    }
}
