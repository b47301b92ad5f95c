package com.privator.communication_center.networking.models

/**
 * Request body holding only the alias of the room being dialed.
 */
internal class DialActionRequest(var roomAlias: String)
