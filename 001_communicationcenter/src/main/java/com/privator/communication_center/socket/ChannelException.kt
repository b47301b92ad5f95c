/*
 * Open Throwable that carries only a message, so other exception types can extend it.
 */
package com.privator.communication_center.socket

open class ChannelException(message: String) : Throwable(message)
