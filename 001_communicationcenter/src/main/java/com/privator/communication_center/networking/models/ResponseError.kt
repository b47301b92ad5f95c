package com.privator.communication_center.networking.models

/**
 * Response error
 *
 * @property code String?
 * @property reason String?
 * @property message String?
 * @constructor
 * @suppress
 */

open class ResponseError(var code: String? = null, var reason: String? = null, override var message: String? = null) : Throwable(message)
