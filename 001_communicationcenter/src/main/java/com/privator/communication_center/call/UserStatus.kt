/*
 * A user status whose only value is UNKNOWN.
 */
package com.privator.communication_center.call

/**
 * Status of a user
 */
enum class UserStatus {
    UNKNOWN
}
