package com.privator.communication_center.networking.models

/**
 * Request body carrying the app id and user alias, both declared non-null.
 */
internal data class AuthRequest(val appId: String, val userAlias: String)
