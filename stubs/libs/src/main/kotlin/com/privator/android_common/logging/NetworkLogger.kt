// Stand-in for the maker's common library (not served): the network logger the SDK reports to.
package com.privator.android_common.logging

interface NetworkLogger {
    fun onMessageSent(tag: String, message: String?)
    fun onMessageReceived(tag: String, message: String?)
    fun onError(tag: String, message: String?)
    fun onConnected(tag: String, url: String?)
    fun onDisconnected(tag: String)
}
