package com.privator.communication_center.call_client

/**
 * Call Upgrade Exception
 */
internal class CallUpgradeException(message: String): CallException(message)
