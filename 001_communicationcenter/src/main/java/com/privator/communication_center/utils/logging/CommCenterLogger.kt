package com.privator.communication_center.utils.logging

import android.util.Log
import com.privator.core_av.utils.logging.CoreLogger

/**
 * Comm center logger
 *
 * @constructor
 *
 * @param priority Int
 */

abstract class CommCenterLogger(priority: Int = Log.INFO) : CoreLogger(priority) {

    companion object {
        /**
         * Each target is a single distinct bit, so targets combine with "or" without overlapping.
         */
        const val CALL = 0x80
        const val CALL_CLIENT = 0x100

        /**
         * Log target
         *
         * @constructor Create empty Log target
         */

        @Retention(AnnotationRetention.SOURCE)
        @MustBeDocumented
        annotation class LogTarget
    }

    /**
     * Keeps every target bit the base logger enables and adds CALL and CALL_CLIENT.
     */
    @LogTarget
    override val target = super.target or CALL or CALL_CLIENT

    abstract fun verbose(tag: String, message: String)
    abstract fun debug(tag: String, message: String)
    abstract fun info(tag: String, message: String)
    abstract fun warn(tag: String, message: String)
    abstract fun error(tag: String, message: String)

    /**
     * The SDK logs through the target-bit calls; each reaches the matching method above when its
     * bit is in [target] and its level passes the priority.
     */
    override fun debug(target: Int, tag: String, message: String) {
        if (accepts(target, Log.DEBUG)) debug(tag, message)
    }

    override fun warn(target: Int, tag: String, message: String) {
        if (accepts(target, Log.WARN)) warn(tag, message)
    }

    override fun error(target: Int, tag: String, message: String) {
        if (accepts(target, Log.ERROR)) error(tag, message)
    }

    private fun accepts(target: Int, level: Int) = target and this.target != 0 && level >= priority

}
