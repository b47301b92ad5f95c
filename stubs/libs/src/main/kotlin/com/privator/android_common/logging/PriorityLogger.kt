// Stand-in for the maker's common library (not served): a logger whose calls carry a target bit.
package com.privator.android_common.logging

interface PriorityLogger {
    fun debug(target: Int, tag: String = "PriorityLogger", message: String)
    fun warn(target: Int, tag: String = "PriorityLogger", message: String)
    fun error(target: Int, tag: String = "PriorityLogger", message: String)
}
