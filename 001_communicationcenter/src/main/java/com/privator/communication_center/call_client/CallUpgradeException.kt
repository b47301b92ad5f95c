package com.privator.communication_center.call_client

import com.privator.communication_center.call.CallException

/**
 * Call Upgrade Exception
 */
internal class CallUpgradeException(message: String): CallException(message)
