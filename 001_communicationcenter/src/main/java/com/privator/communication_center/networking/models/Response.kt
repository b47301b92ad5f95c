/*
 * Wraps a reply's status, typed data and error, all nullable.
 */
package com.privator.communication_center.networking.models

internal class Response<T>(var status: String? = null, var data: T? = null, var error: ResponseError? = null)
