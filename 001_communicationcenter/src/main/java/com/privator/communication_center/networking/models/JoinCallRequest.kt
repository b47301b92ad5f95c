/*
 * Wraps one read-only URL string, set when the request is built.
 */
package com.privator.communication_center.networking.models

/**
 * The url is stored exactly as passed; nothing here checks it.
 */
class JoinCallRequest(val url: String)
