/*
 * Pairs a request header with an optional body of any type.
 */
package com.privator.communication_center.networking.models

internal class Request(val header: RequestHeader, val body: Any? = null)
