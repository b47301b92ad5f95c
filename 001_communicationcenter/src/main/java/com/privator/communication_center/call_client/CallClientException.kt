package com.privator.communication_center.call_client

/**
 * Class depicting any error occurred while trying to initialize the Call Client
 * @property message String
 * @constructor
 */
open class CallClientException(message: String) : Throwable(message)
