/*
 * Carries the API version plus platform details, built from defaults when omitted.
 */
package com.privator.communication_center.networking.models

internal data class RequestHeader(val apiVersion: String, val platform: RequestPlatform = RequestPlatform())
