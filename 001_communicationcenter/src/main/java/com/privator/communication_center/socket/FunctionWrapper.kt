/*
 * Wraps a function as a () -> Unit that forwards each invoke call.
 */
package com.privator.communication_center.socket

/**
 * Function wrapper
 */
internal class FunctionWrapper(private val function: () -> Unit) : () -> Unit {

    override fun invoke() {
        function.invoke()
    }
}
