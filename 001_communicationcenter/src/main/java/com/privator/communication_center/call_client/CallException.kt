package com.privator.communication_center.call_client

/**
 * CallException
 */
internal open class CallException(message: String): Throwable(message)
