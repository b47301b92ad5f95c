package com.privator.communication_center.threading

/**
 * Runnable that invokes the given callback
 */
class CallbackRunnable(private val callback: () -> Unit) : Runnable {
    /**
     * Adapts a Kotlin function to the Runnable that the handler's post expects.
     */
    override fun run() =
            callback()
}
