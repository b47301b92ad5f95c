package com.privator.communication_center.call_client

import com.privator.communication_center.call.UserStatus
import com.privator.core_av.BaseUser

/**
 * Interface depicting a call client user
 *
 * @property status UserStatus
 * @property canVideo Boolean
 */
interface User : BaseUser {
    val status: UserStatus
    /**
     * CallClientUser always reports true here, whatever its other fields hold.
     */
    val canVideo: Boolean
}
