package com.privator.communication_center.threading

import android.os.HandlerThread
import android.os.Looper
import com.badoo.mobile.util.WeakHandler

/**
 * Handlers bound to the io thread and to the main thread, with helpers to post work on them
 */
object ThreadHelper {
    @JvmStatic
    private val ioThreadLazy = lazy {
        // Created lazily on first access, so the io thread exists only once ioThread is read or io
        // work is posted.
        val handlerThread = HandlerThread("ioThread")
        // Started before reading looper, which would be null on a thread not yet started.
        handlerThread.start()
        WeakHandler(handlerThread.looper)
    }

    @JvmStatic
    private val uiThreadLazy = lazy { WeakHandler(Looper.getMainLooper()) }

    @JvmStatic
    val ioThread: WeakHandler
        get() = ioThreadLazy.value

    @JvmStatic
    val uiThread: WeakHandler
        get() = uiThreadLazy.value

    @JvmStatic
    fun postToIoThread(function: () -> Unit) {
        postAll(ioThread, function)
    }

    @JvmStatic
    fun postToUiThread(function: () -> Unit) {
        postAll(uiThread, function)
    }

    /**
     * Posts the functions on the handler, or runs them right away when there is no handler
     */
    @JvmStatic
    fun postAll(handler: WeakHandler?, vararg functions: () -> Unit) =
            handler?.run { for (function in functions) handler.post(CallbackRunnable(function)) }
                    ?: run { for (function in functions) function() }
}
