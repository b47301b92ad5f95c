package com.privator.communication_center.networking.models

/**
 * Response timeout error
 *
 * @property code String?
 * @property reason String?
 * @property message String?
 * @constructor
 * @suppress
 */

class ResponseTimeoutError(code: String? = null, reason: String? = null, message: String? = null) : ResponseError(code, reason, message)
