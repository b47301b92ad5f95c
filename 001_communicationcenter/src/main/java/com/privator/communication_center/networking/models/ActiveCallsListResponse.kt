package com.privator.communication_center.networking.models

/**
 * Every parameter has a default, so Kotlin also generates a no-argument constructor.
 */
internal data class ActiveCallsListResponse(val activeCalls: List<DialCallResponse> = emptyList())
