package com.privator.communication_center.call

/**
 * Error raised when a call could not be created
 */
class CallCreationException(message: String) : Throwable(message)
