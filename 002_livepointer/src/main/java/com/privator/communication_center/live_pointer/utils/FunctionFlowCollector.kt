/*
 * Adapts a plain function into a FlowCollector, calling it for every emitted value.
 */
package com.privator.communication_center.live_pointer.utils

import kotlinx.coroutines.flow.FlowCollector

/** @suppress */
class FunctionFlowCollector<T>(private val function : (T) -> Unit) : FlowCollector<T> {
    override suspend fun emit(value: T) = function(value)
}
