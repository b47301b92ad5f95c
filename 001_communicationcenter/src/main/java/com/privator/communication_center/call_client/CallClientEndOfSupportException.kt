package com.privator.communication_center.call_client

/**
 * Class depicting an end of support error of the Call Client
 * @property message String
 * @constructor
 */
class CallClientEndOfSupportException(message: String) : CallClientException(message)
