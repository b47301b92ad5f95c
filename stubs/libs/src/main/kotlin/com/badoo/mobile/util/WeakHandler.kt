// Stand-in for the outside library class com.badoo.mobile.util.WeakHandler (no registry serves it):
// only the members the SDK calls, over android.os.Handler.
package com.badoo.mobile.util

import android.os.Handler
import android.os.Looper

class WeakHandler(looper: Looper) {
    private val handler = Handler(looper)

    /**
     * Posts straight to the Handler, whose queue then holds the runnable strongly; the library's
     * WeakHandler gives the Handler only weak references.
     */
    fun post(runnable: Runnable): Boolean = handler.post(runnable)
}
